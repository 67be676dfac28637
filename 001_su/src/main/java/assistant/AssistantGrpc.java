package assistant;

import static io.grpc.MethodDescriptor.generateFullMethodName;
import static io.grpc.stub.ClientCalls.asyncServerStreamingCall;
import static io.grpc.stub.ClientCalls.asyncUnaryCall;
import static io.grpc.stub.ClientCalls.blockingServerStreamingCall;
import static io.grpc.stub.ClientCalls.blockingUnaryCall;
import static io.grpc.stub.ClientCalls.futureUnaryCall;
import static io.grpc.stub.ServerCalls.asyncServerStreamingCall;
import static io.grpc.stub.ServerCalls.asyncUnaryCall;
import static io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall;

public final class AssistantGrpc {

  private AssistantGrpc() {}

  public static final String SERVICE_NAME = "assistant.Assistant";

  // Static method descriptors that strictly reflect the proto.
  @io.grpc.ExperimentalApi("https://github.com/grpc/grpc-java/issues/1901")
  public static final io.grpc.MethodDescriptor<Assistantevents.EventsRequest,
      Assistantevents.Event> METHOD_EVENTS =
      io.grpc.MethodDescriptor.<Assistantevents.EventsRequest, Assistantevents.Event>newBuilder()
          .setType(io.grpc.MethodDescriptor.MethodType.SERVER_STREAMING)
          .setFullMethodName(generateFullMethodName(
              "assistant.Assistant", "events"))
          .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
              Assistantevents.EventsRequest.getDefaultInstance()))
          .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
              Assistantevents.Event.getDefaultInstance()))
          .build();
  @io.grpc.ExperimentalApi("https://github.com/grpc/grpc-java/issues/1901")
  public static final io.grpc.MethodDescriptor<Assistantmethods.StatusRequest,
      Assistantmethods.StatusResponse> METHOD_STATUS =
      io.grpc.MethodDescriptor.<Assistantmethods.StatusRequest, Assistantmethods.StatusResponse>newBuilder()
          .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
          .setFullMethodName(generateFullMethodName(
              "assistant.Assistant", "status"))
          .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
              Assistantmethods.StatusRequest.getDefaultInstance()))
          .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
              Assistantmethods.StatusResponse.getDefaultInstance()))
          .build();
  @io.grpc.ExperimentalApi("https://github.com/grpc/grpc-java/issues/1901")
  public static final io.grpc.MethodDescriptor<Assistantmethods.AgeVerifyConfirmRequest,
      Assistantmethods.AgeVerifyConfirmResponse> METHOD_AGE_VERIFY_CONFIRM =
      io.grpc.MethodDescriptor.<Assistantmethods.AgeVerifyConfirmRequest, Assistantmethods.AgeVerifyConfirmResponse>newBuilder()
          .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
          .setFullMethodName(generateFullMethodName(
              "assistant.Assistant", "ageVerifyConfirm"))
          .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
              Assistantmethods.AgeVerifyConfirmRequest.getDefaultInstance()))
          .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
              Assistantmethods.AgeVerifyConfirmResponse.getDefaultInstance()))
          .build();
  @io.grpc.ExperimentalApi("https://github.com/grpc/grpc-java/issues/1901")
  public static final io.grpc.MethodDescriptor<Assistantmethods.WeightErrorConfirmRequest,
      Assistantmethods.WeightErrorConfirmResponse> METHOD_WEIGHT_ERROR_CONFIRM =
      io.grpc.MethodDescriptor.<Assistantmethods.WeightErrorConfirmRequest, Assistantmethods.WeightErrorConfirmResponse>newBuilder()
          .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
          .setFullMethodName(generateFullMethodName(
              "assistant.Assistant", "weightErrorConfirm"))
          .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
              Assistantmethods.WeightErrorConfirmRequest.getDefaultInstance()))
          .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
              Assistantmethods.WeightErrorConfirmResponse.getDefaultInstance()))
          .build();
  @io.grpc.ExperimentalApi("https://github.com/grpc/grpc-java/issues/1901")
  public static final io.grpc.MethodDescriptor<Assistantmethods.ChangeQuantityRequest,
      Assistantmethods.ChangeQuantityResponse> METHOD_CHANGE_QUANTITY =
      io.grpc.MethodDescriptor.<Assistantmethods.ChangeQuantityRequest, Assistantmethods.ChangeQuantityResponse>newBuilder()
          .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
          .setFullMethodName(generateFullMethodName(
              "assistant.Assistant", "changeQuantity"))
          .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
              Assistantmethods.ChangeQuantityRequest.getDefaultInstance()))
          .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
              Assistantmethods.ChangeQuantityResponse.getDefaultInstance()))
          .build();
  @io.grpc.ExperimentalApi("https://github.com/grpc/grpc-java/issues/1901")
  public static final io.grpc.MethodDescriptor<Assistantmethods.StornoPositionRequest,
      Assistantmethods.StornoPositionResponse> METHOD_STORNO_POSITION =
      io.grpc.MethodDescriptor.<Assistantmethods.StornoPositionRequest, Assistantmethods.StornoPositionResponse>newBuilder()
          .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
          .setFullMethodName(generateFullMethodName(
              "assistant.Assistant", "stornoPosition"))
          .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
              Assistantmethods.StornoPositionRequest.getDefaultInstance()))
          .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
              Assistantmethods.StornoPositionResponse.getDefaultInstance()))
          .build();
  @io.grpc.ExperimentalApi("https://github.com/grpc/grpc-java/issues/1901")
  public static final io.grpc.MethodDescriptor<Assistantmethods.StornoAllRequest,
      Assistantmethods.StornoAllResponse> METHOD_STORNO_ALL =
      io.grpc.MethodDescriptor.<Assistantmethods.StornoAllRequest, Assistantmethods.StornoAllResponse>newBuilder()
          .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
          .setFullMethodName(generateFullMethodName(
              "assistant.Assistant", "stornoAll"))
          .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
              Assistantmethods.StornoAllRequest.getDefaultInstance()))
          .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
              Assistantmethods.StornoAllResponse.getDefaultInstance()))
          .build();
  @io.grpc.ExperimentalApi("https://github.com/grpc/grpc-java/issues/1901")
  public static final io.grpc.MethodDescriptor<Assistantmethods.OverrideSslConfigRequest,
      Assistantmethods.OverrideSslConfigResponse> METHOD_OVERRIDE_SSL_CONFIG =
      io.grpc.MethodDescriptor.<Assistantmethods.OverrideSslConfigRequest, Assistantmethods.OverrideSslConfigResponse>newBuilder()
          .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
          .setFullMethodName(generateFullMethodName(
              "assistant.Assistant", "overrideSslConfig"))
          .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
              Assistantmethods.OverrideSslConfigRequest.getDefaultInstance()))
          .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
              Assistantmethods.OverrideSslConfigResponse.getDefaultInstance()))
          .build();

  /**
   * Creates a new async stub that supports all call types for the service
   */
  public static AssistantStub newStub(io.grpc.Channel channel) {
    return new AssistantStub(channel);
  }

  /**
   * Creates a new blocking-style stub that supports unary and streaming output calls on the service
   */
  public static AssistantBlockingStub newBlockingStub(
      io.grpc.Channel channel) {
    return new AssistantBlockingStub(channel);
  }

  /**
   * Creates a new ListenableFuture-style stub that supports unary calls on the service
   */
  public static AssistantFutureStub newFutureStub(
      io.grpc.Channel channel) {
    return new AssistantFutureStub(channel);
  }

  public static abstract class AssistantImplBase implements io.grpc.BindableService {

    /**
     * <pre>
     * requests an Assistantevents stream from the assistant
     * </pre>
     */
    public void events(Assistantevents.EventsRequest request,
        io.grpc.stub.StreamObserver<Assistantevents.Event> responseObserver) {
      asyncUnimplementedUnaryCall(METHOD_EVENTS, responseObserver);
    }

    /**
     * <pre>
     * Returns the status of the assistant
     * </pre>
     */
    public void status(Assistantmethods.StatusRequest request,
        io.grpc.stub.StreamObserver<Assistantmethods.StatusResponse> responseObserver) {
      asyncUnimplementedUnaryCall(METHOD_STATUS, responseObserver);
    }

    /**
     * <pre>
     * Confirms an Age Verification
     * </pre>
     */
    public void ageVerifyConfirm(Assistantmethods.AgeVerifyConfirmRequest request,
        io.grpc.stub.StreamObserver<Assistantmethods.AgeVerifyConfirmResponse> responseObserver) {
      asyncUnimplementedUnaryCall(METHOD_AGE_VERIFY_CONFIRM, responseObserver);
    }

    /**
     * <pre>
     * Confirms a Weight Error
     * </pre>
     */
    public void weightErrorConfirm(Assistantmethods.WeightErrorConfirmRequest request,
        io.grpc.stub.StreamObserver<Assistantmethods.WeightErrorConfirmResponse> responseObserver) {
      asyncUnimplementedUnaryCall(METHOD_WEIGHT_ERROR_CONFIRM, responseObserver);
    }

    /**
     * <pre>
     * Changes a quantity
     * </pre>
     */
    public void changeQuantity(Assistantmethods.ChangeQuantityRequest request,
        io.grpc.stub.StreamObserver<Assistantmethods.ChangeQuantityResponse> responseObserver) {
      asyncUnimplementedUnaryCall(METHOD_CHANGE_QUANTITY, responseObserver);
    }

    /**
     * <pre>
     * Storno a position
     * </pre>
     */
    public void stornoPosition(Assistantmethods.StornoPositionRequest request,
        io.grpc.stub.StreamObserver<Assistantmethods.StornoPositionResponse> responseObserver) {
      asyncUnimplementedUnaryCall(METHOD_STORNO_POSITION, responseObserver);
    }

    /**
     * <pre>
     * Storno all positions
     * </pre>
     */
    public void stornoAll(Assistantmethods.StornoAllRequest request,
        io.grpc.stub.StreamObserver<Assistantmethods.StornoAllResponse> responseObserver) {
      asyncUnimplementedUnaryCall(METHOD_STORNO_ALL, responseObserver);
    }

    /**
     * <pre>
     * Overrides the SSL configuration
     * </pre>
     */
    public void overrideSslConfig(Assistantmethods.OverrideSslConfigRequest request,
        io.grpc.stub.StreamObserver<Assistantmethods.OverrideSslConfigResponse> responseObserver) {
      asyncUnimplementedUnaryCall(METHOD_OVERRIDE_SSL_CONFIG, responseObserver);
    }

    @java.lang.Override public final io.grpc.ServerServiceDefinition bindService() {
      return io.grpc.ServerServiceDefinition.builder(getServiceDescriptor())
          .addMethod(
            METHOD_EVENTS,
            asyncServerStreamingCall(
              new MethodHandlers<
                Assistantevents.EventsRequest,
                Assistantevents.Event>(
                  this, METHODID_EVENTS)))
          .addMethod(
            METHOD_STATUS,
            asyncUnaryCall(
              new MethodHandlers<
                Assistantmethods.StatusRequest,
                Assistantmethods.StatusResponse>(
                  this, METHODID_STATUS)))
          .addMethod(
            METHOD_AGE_VERIFY_CONFIRM,
            asyncUnaryCall(
              new MethodHandlers<
                Assistantmethods.AgeVerifyConfirmRequest,
                Assistantmethods.AgeVerifyConfirmResponse>(
                  this, METHODID_AGE_VERIFY_CONFIRM)))
          .addMethod(
            METHOD_WEIGHT_ERROR_CONFIRM,
            asyncUnaryCall(
              new MethodHandlers<
                Assistantmethods.WeightErrorConfirmRequest,
                Assistantmethods.WeightErrorConfirmResponse>(
                  this, METHODID_WEIGHT_ERROR_CONFIRM)))
          .addMethod(
            METHOD_CHANGE_QUANTITY,
            asyncUnaryCall(
              new MethodHandlers<
                Assistantmethods.ChangeQuantityRequest,
                Assistantmethods.ChangeQuantityResponse>(
                  this, METHODID_CHANGE_QUANTITY)))
          .addMethod(
            METHOD_STORNO_POSITION,
            asyncUnaryCall(
              new MethodHandlers<
                Assistantmethods.StornoPositionRequest,
                Assistantmethods.StornoPositionResponse>(
                  this, METHODID_STORNO_POSITION)))
          .addMethod(
            METHOD_STORNO_ALL,
            asyncUnaryCall(
              new MethodHandlers<
                Assistantmethods.StornoAllRequest,
                Assistantmethods.StornoAllResponse>(
                  this, METHODID_STORNO_ALL)))
          .addMethod(
            METHOD_OVERRIDE_SSL_CONFIG,
            asyncUnaryCall(
              new MethodHandlers<
                Assistantmethods.OverrideSslConfigRequest,
                Assistantmethods.OverrideSslConfigResponse>(
                  this, METHODID_OVERRIDE_SSL_CONFIG)))
          .build();
    }
  }

  public static final class AssistantStub extends io.grpc.stub.AbstractStub<AssistantStub> {
    private AssistantStub(io.grpc.Channel channel) {
      super(channel);
    }

    private AssistantStub(io.grpc.Channel channel,
        io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    @java.lang.Override
    protected AssistantStub build(io.grpc.Channel channel,
        io.grpc.CallOptions callOptions) {
      return new AssistantStub(channel, callOptions);
    }

    /**
     * <pre>
     * requests an Assistantevents stream from the assistant
     * </pre>
     */
    public void events(Assistantevents.EventsRequest request,
        io.grpc.stub.StreamObserver<Assistantevents.Event> responseObserver) {
      asyncServerStreamingCall(
          getChannel().newCall(METHOD_EVENTS, getCallOptions()), request, responseObserver);
    }

    /**
     * <pre>
     * Returns the status of the assistant
     * </pre>
     */
    public void status(Assistantmethods.StatusRequest request,
        io.grpc.stub.StreamObserver<Assistantmethods.StatusResponse> responseObserver) {
      asyncUnaryCall(
          getChannel().newCall(METHOD_STATUS, getCallOptions()), request, responseObserver);
    }

    /**
     * <pre>
     * Confirms an Age Verification
     * </pre>
     */
    public void ageVerifyConfirm(Assistantmethods.AgeVerifyConfirmRequest request,
        io.grpc.stub.StreamObserver<Assistantmethods.AgeVerifyConfirmResponse> responseObserver) {
      asyncUnaryCall(
          getChannel().newCall(METHOD_AGE_VERIFY_CONFIRM, getCallOptions()), request, responseObserver);
    }

    /**
     * <pre>
     * Confirms a Weight Error
     * </pre>
     */
    public void weightErrorConfirm(Assistantmethods.WeightErrorConfirmRequest request,
        io.grpc.stub.StreamObserver<Assistantmethods.WeightErrorConfirmResponse> responseObserver) {
      asyncUnaryCall(
          getChannel().newCall(METHOD_WEIGHT_ERROR_CONFIRM, getCallOptions()), request, responseObserver);
    }

    /**
     * <pre>
     * Changes a quantity
     * </pre>
     */
    public void changeQuantity(Assistantmethods.ChangeQuantityRequest request,
        io.grpc.stub.StreamObserver<Assistantmethods.ChangeQuantityResponse> responseObserver) {
      asyncUnaryCall(
          getChannel().newCall(METHOD_CHANGE_QUANTITY, getCallOptions()), request, responseObserver);
    }

    /**
     * <pre>
     * Storno a position
     * </pre>
     */
    public void stornoPosition(Assistantmethods.StornoPositionRequest request,
        io.grpc.stub.StreamObserver<Assistantmethods.StornoPositionResponse> responseObserver) {
      asyncUnaryCall(
          getChannel().newCall(METHOD_STORNO_POSITION, getCallOptions()), request, responseObserver);
    }

    /**
     * <pre>
     * Storno all positions
     * </pre>
     */
    public void stornoAll(Assistantmethods.StornoAllRequest request,
        io.grpc.stub.StreamObserver<Assistantmethods.StornoAllResponse> responseObserver) {
      asyncUnaryCall(
          getChannel().newCall(METHOD_STORNO_ALL, getCallOptions()), request, responseObserver);
    }

    /**
     * <pre>
     * Overrides the SSL configuration
     * </pre>
     */
    public void overrideSslConfig(Assistantmethods.OverrideSslConfigRequest request,
        io.grpc.stub.StreamObserver<Assistantmethods.OverrideSslConfigResponse> responseObserver) {
      asyncUnaryCall(
          getChannel().newCall(METHOD_OVERRIDE_SSL_CONFIG, getCallOptions()), request, responseObserver);
    }
  }

  public static final class AssistantBlockingStub extends io.grpc.stub.AbstractStub<AssistantBlockingStub> {
    private AssistantBlockingStub(io.grpc.Channel channel) {
      super(channel);
    }

    private AssistantBlockingStub(io.grpc.Channel channel,
        io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    @java.lang.Override
    protected AssistantBlockingStub build(io.grpc.Channel channel,
        io.grpc.CallOptions callOptions) {
      return new AssistantBlockingStub(channel, callOptions);
    }

    /**
     * <pre>
     * requests an Assistantevents stream from the assistant
     * </pre>
     */
    public java.util.Iterator<Assistantevents.Event> events(
        Assistantevents.EventsRequest request) {
      return blockingServerStreamingCall(
          getChannel(), METHOD_EVENTS, getCallOptions(), request);
    }

    /**
     * <pre>
     * Returns the status of the assistant
     * </pre>
     */
    public Assistantmethods.StatusResponse status(Assistantmethods.StatusRequest request) {
      return blockingUnaryCall(
          getChannel(), METHOD_STATUS, getCallOptions(), request);
    }

    /**
     * <pre>
     * Confirms an Age Verification
     * </pre>
     */
    public Assistantmethods.AgeVerifyConfirmResponse ageVerifyConfirm(Assistantmethods.AgeVerifyConfirmRequest request) {
      return blockingUnaryCall(
          getChannel(), METHOD_AGE_VERIFY_CONFIRM, getCallOptions(), request);
    }

    /**
     * <pre>
     * Confirms a Weight Error
     * </pre>
     */
    public Assistantmethods.WeightErrorConfirmResponse weightErrorConfirm(Assistantmethods.WeightErrorConfirmRequest request) {
      return blockingUnaryCall(
          getChannel(), METHOD_WEIGHT_ERROR_CONFIRM, getCallOptions(), request);
    }

    /**
     * <pre>
     * Changes a quantity
     * </pre>
     */
    public Assistantmethods.ChangeQuantityResponse changeQuantity(Assistantmethods.ChangeQuantityRequest request) {
      return blockingUnaryCall(
          getChannel(), METHOD_CHANGE_QUANTITY, getCallOptions(), request);
    }

    /**
     * <pre>
     * Storno a position
     * </pre>
     */
    public Assistantmethods.StornoPositionResponse stornoPosition(Assistantmethods.StornoPositionRequest request) {
      return blockingUnaryCall(
          getChannel(), METHOD_STORNO_POSITION, getCallOptions(), request);
    }

    /**
     * <pre>
     * Storno all positions
     * </pre>
     */
    public Assistantmethods.StornoAllResponse stornoAll(Assistantmethods.StornoAllRequest request) {
      return blockingUnaryCall(
          getChannel(), METHOD_STORNO_ALL, getCallOptions(), request);
    }

    /**
     * <pre>
     * Overrides the SSL configuration
     * </pre>
     */
    public Assistantmethods.OverrideSslConfigResponse overrideSslConfig(Assistantmethods.OverrideSslConfigRequest request) {
      return blockingUnaryCall(
          getChannel(), METHOD_OVERRIDE_SSL_CONFIG, getCallOptions(), request);
    }
  }

  public static final class AssistantFutureStub extends io.grpc.stub.AbstractStub<AssistantFutureStub> {
    private AssistantFutureStub(io.grpc.Channel channel) {
      super(channel);
    }

    private AssistantFutureStub(io.grpc.Channel channel,
        io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    @java.lang.Override
    protected AssistantFutureStub build(io.grpc.Channel channel,
        io.grpc.CallOptions callOptions) {
      return new AssistantFutureStub(channel, callOptions);
    }

    /**
     * <pre>
     * Returns the status of the assistant
     * </pre>
     */
    public com.google.common.util.concurrent.ListenableFuture<Assistantmethods.StatusResponse> status(
        Assistantmethods.StatusRequest request) {
      return futureUnaryCall(
          getChannel().newCall(METHOD_STATUS, getCallOptions()), request);
    }

    /**
     * <pre>
     * Confirms an Age Verification
     * </pre>
     */
    public com.google.common.util.concurrent.ListenableFuture<Assistantmethods.AgeVerifyConfirmResponse> ageVerifyConfirm(
        Assistantmethods.AgeVerifyConfirmRequest request) {
      return futureUnaryCall(
          getChannel().newCall(METHOD_AGE_VERIFY_CONFIRM, getCallOptions()), request);
    }

    /**
     * <pre>
     * Confirms a Weight Error
     * </pre>
     */
    public com.google.common.util.concurrent.ListenableFuture<Assistantmethods.WeightErrorConfirmResponse> weightErrorConfirm(
        Assistantmethods.WeightErrorConfirmRequest request) {
      return futureUnaryCall(
          getChannel().newCall(METHOD_WEIGHT_ERROR_CONFIRM, getCallOptions()), request);
    }

    /**
     * <pre>
     * Changes a quantity
     * </pre>
     */
    public com.google.common.util.concurrent.ListenableFuture<Assistantmethods.ChangeQuantityResponse> changeQuantity(
        Assistantmethods.ChangeQuantityRequest request) {
      return futureUnaryCall(
          getChannel().newCall(METHOD_CHANGE_QUANTITY, getCallOptions()), request);
    }

    /**
     * <pre>
     * Storno a position
     * </pre>
     */
    public com.google.common.util.concurrent.ListenableFuture<Assistantmethods.StornoPositionResponse> stornoPosition(
        Assistantmethods.StornoPositionRequest request) {
      return futureUnaryCall(
          getChannel().newCall(METHOD_STORNO_POSITION, getCallOptions()), request);
    }

    /**
     * <pre>
     * Storno all positions
     * </pre>
     */
    public com.google.common.util.concurrent.ListenableFuture<Assistantmethods.StornoAllResponse> stornoAll(
        Assistantmethods.StornoAllRequest request) {
      return futureUnaryCall(
          getChannel().newCall(METHOD_STORNO_ALL, getCallOptions()), request);
    }

    /**
     * <pre>
     * Overrides the SSL configuration
     * </pre>
     */
    public com.google.common.util.concurrent.ListenableFuture<Assistantmethods.OverrideSslConfigResponse> overrideSslConfig(
        Assistantmethods.OverrideSslConfigRequest request) {
      return futureUnaryCall(
          getChannel().newCall(METHOD_OVERRIDE_SSL_CONFIG, getCallOptions()), request);
    }
  }

  private static final int METHODID_EVENTS = 0;
  private static final int METHODID_STATUS = 1;
  private static final int METHODID_AGE_VERIFY_CONFIRM = 2;
  private static final int METHODID_WEIGHT_ERROR_CONFIRM = 3;
  private static final int METHODID_CHANGE_QUANTITY = 4;
  private static final int METHODID_STORNO_POSITION = 5;
  private static final int METHODID_STORNO_ALL = 6;
  private static final int METHODID_OVERRIDE_SSL_CONFIG = 7;

  private static final class MethodHandlers<Req, Resp> implements
      io.grpc.stub.ServerCalls.UnaryMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.ServerStreamingMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.ClientStreamingMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.BidiStreamingMethod<Req, Resp> {
    private final AssistantImplBase serviceImpl;
    private final int methodId;

    MethodHandlers(AssistantImplBase serviceImpl, int methodId) {
      this.serviceImpl = serviceImpl;
      this.methodId = methodId;
    }

    @java.lang.Override
    @java.lang.SuppressWarnings("unchecked")
    public void invoke(Req request, io.grpc.stub.StreamObserver<Resp> responseObserver) {
      switch (methodId) {
        case METHODID_EVENTS:
          serviceImpl.events((Assistantevents.EventsRequest) request,
              (io.grpc.stub.StreamObserver<Assistantevents.Event>) responseObserver);
          break;
        case METHODID_STATUS:
          serviceImpl.status((Assistantmethods.StatusRequest) request,
              (io.grpc.stub.StreamObserver<Assistantmethods.StatusResponse>) responseObserver);
          break;
        case METHODID_AGE_VERIFY_CONFIRM:
          serviceImpl.ageVerifyConfirm((Assistantmethods.AgeVerifyConfirmRequest) request,
              (io.grpc.stub.StreamObserver<Assistantmethods.AgeVerifyConfirmResponse>) responseObserver);
          break;
        case METHODID_WEIGHT_ERROR_CONFIRM:
          serviceImpl.weightErrorConfirm((Assistantmethods.WeightErrorConfirmRequest) request,
              (io.grpc.stub.StreamObserver<Assistantmethods.WeightErrorConfirmResponse>) responseObserver);
          break;
        case METHODID_CHANGE_QUANTITY:
          serviceImpl.changeQuantity((Assistantmethods.ChangeQuantityRequest) request,
              (io.grpc.stub.StreamObserver<Assistantmethods.ChangeQuantityResponse>) responseObserver);
          break;
        case METHODID_STORNO_POSITION:
          serviceImpl.stornoPosition((Assistantmethods.StornoPositionRequest) request,
              (io.grpc.stub.StreamObserver<Assistantmethods.StornoPositionResponse>) responseObserver);
          break;
        case METHODID_STORNO_ALL:
          serviceImpl.stornoAll((Assistantmethods.StornoAllRequest) request,
              (io.grpc.stub.StreamObserver<Assistantmethods.StornoAllResponse>) responseObserver);
          break;
        case METHODID_OVERRIDE_SSL_CONFIG:
          serviceImpl.overrideSslConfig((Assistantmethods.OverrideSslConfigRequest) request,
              (io.grpc.stub.StreamObserver<Assistantmethods.OverrideSslConfigResponse>) responseObserver);
          break;
        default:
          throw new AssertionError();
      }
    }

    @java.lang.Override
    @java.lang.SuppressWarnings("unchecked")
    public io.grpc.stub.StreamObserver<Req> invoke(
        io.grpc.stub.StreamObserver<Resp> responseObserver) {
      switch (methodId) {
        default:
          throw new AssertionError();
      }
    }
  }

  private static final class AssistantDescriptorSupplier implements io.grpc.protobuf.ProtoFileDescriptorSupplier {
    @java.lang.Override
    public com.google.protobuf.Descriptors.FileDescriptor getFileDescriptor() {
      return Assistantapi.getDescriptor();
    }
  }

  private static volatile io.grpc.ServiceDescriptor serviceDescriptor;

  public static io.grpc.ServiceDescriptor getServiceDescriptor() {
    io.grpc.ServiceDescriptor result = serviceDescriptor;
    if (result == null) {
      synchronized (AssistantGrpc.class) {
        result = serviceDescriptor;
        if (result == null) {
          serviceDescriptor = result = io.grpc.ServiceDescriptor.newBuilder(SERVICE_NAME)
              .setSchemaDescriptor(new AssistantDescriptorSupplier())
              .addMethod(METHOD_EVENTS)
              .addMethod(METHOD_STATUS)
              .addMethod(METHOD_AGE_VERIFY_CONFIRM)
              .addMethod(METHOD_WEIGHT_ERROR_CONFIRM)
              .addMethod(METHOD_CHANGE_QUANTITY)
              .addMethod(METHOD_STORNO_POSITION)
              .addMethod(METHOD_STORNO_ALL)
              .addMethod(METHOD_OVERRIDE_SSL_CONFIG)
              .build();
        }
      }
    }
    return result;
  }
}
