/*
 * Defines the client and server bindings for the gRPC service "assistant.Assistant", which has one
 * server-streaming call, events, and fifteen unary calls. Each call gets one cached
 * MethodDescriptor, built lazily, that names it on the wire and carries the protobuf marshallers
 * for its request and response; every stub and the server binding fetch descriptors through these
 * getters. Clients choose an async, blocking or future stub, and each stub turns a method call
 * into a ClientCalls helper on the stub's own channel and call options. Servers implement
 * AsyncService, usually by extending AssistantImplBase, and bindService pairs each descriptor with
 * a MethodHandlers instance whose integer id routes the decoded request back to the matching
 * interface method. All descriptor caches, including the service descriptor, share one lock: the
 * class object.
 */
package assistant;

/**
 * A holder of static members and nested types only. The shared state is the set of volatile static
 * descriptor fields, and each of them is written at most once, by its own getter.
 */
@io.grpc.stub.annotations.GrpcGenerated
public final class AssistantGrpc {

  /**
   * Private, and nothing else in the class calls it, so no instance is ever created; all entry
   * points are static methods or nested types.
   */
  private AssistantGrpc() {}

  /**
   * Prefix of every method's full name, for example "assistant.Assistant/status", and the name of
   * the ServiceDescriptor. Changing it changes the path that clients and servers must agree on for
   * all sixteen calls.
   */
  public static final String SERVICE_NAME = "assistant.Assistant";

  // Static method descriptors that strictly reflect the proto.
  private static volatile io.grpc.MethodDescriptor<Assistantevents.EventsRequest,
      Assistantevents.Event> getEventsMethod;

  /**
   * Returns the descriptor for the server-streaming events call, building it on first use. The
   * annotation states the full name, message types and call type so tools can read them without
   * running the getter, so it must stay in agreement with the builder below.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "events",
      requestType = Assistantevents.EventsRequest.class,
      responseType = Assistantevents.Event.class,
      methodType = io.grpc.MethodDescriptor.MethodType.SERVER_STREAMING)
  public static io.grpc.MethodDescriptor<Assistantevents.EventsRequest,
      Assistantevents.Event> getEventsMethod() {
    // Local copy, so that the fast path reads the volatile field once instead of twice.
    io.grpc.MethodDescriptor<Assistantevents.EventsRequest, Assistantevents.Event> getEventsMethod;
    // First check, without a lock: once the field is set, callers return here and never contend
    // for the class lock.
    if ((getEventsMethod = AssistantGrpc.getEventsMethod) == null) {
      // The lock is the class object, shared by all sixteen getters and getServiceDescriptor.
      // Java's intrinsic locks are reentrant, so getServiceDescriptor can call these getters while
      // it already holds this lock.
      synchronized (AssistantGrpc.class) {
        // Second check, under the lock. Another thread may have published the descriptor between
        // the first check and taking the lock. Building again would hand out two different
        // descriptor instances for the same call.
        if ((getEventsMethod = AssistantGrpc.getEventsMethod) == null) {
          // The volatile field is assigned only after build() returns, so the volatile write
          // publishes a complete descriptor to threads on the unlocked path.
          // generateFullMethodName joins the service and method with a slash, giving
          // "assistant.Assistant/events". The marshallers parse incoming bytes with the default
          // instances' parsers, and the schema supplier looks up the proto method by name only
          // when asked.
          AssistantGrpc.getEventsMethod = getEventsMethod =
              io.grpc.MethodDescriptor.<Assistantevents.EventsRequest, Assistantevents.Event>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.SERVER_STREAMING)
              .setFullMethodName(io.grpc.MethodDescriptor.generateFullMethodName(SERVICE_NAME, "events"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  Assistantevents.EventsRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  Assistantevents.Event.getDefaultInstance()))
              .setSchemaDescriptor(new AssistantMethodDescriptorSupplier("events"))
              .build();
        }
      }
    }
    // Never null here: the local holds either the value already cached or the one just built.
    return getEventsMethod;
  }

  /**
   * Cached status descriptor. It is null until the first getStatusMethod call and is never
   * replaced afterwards, so every caller shares one instance.
   */
  private static volatile io.grpc.MethodDescriptor<Assistantmethods.StatusRequest,
      Assistantmethods.StatusResponse> getStatusMethod;

  /**
   * Unary counterpart of the events getter: the same lazy double-checked build, but one
   * StatusRequest goes in and one StatusResponse comes out.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "status",
      requestType = Assistantmethods.StatusRequest.class,
      responseType = Assistantmethods.StatusResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<Assistantmethods.StatusRequest,
      Assistantmethods.StatusResponse> getStatusMethod() {
    io.grpc.MethodDescriptor<Assistantmethods.StatusRequest, Assistantmethods.StatusResponse> getStatusMethod;
    // Fast path: after the first build, this single volatile read is all the getter does.
    if ((getStatusMethod = AssistantGrpc.getStatusMethod) == null) {
      synchronized (AssistantGrpc.class) {
        // Re-reading under the lock covers the case where two threads both saw null at the first
        // check; only the first to enter builds.
        if ((getStatusMethod = AssistantGrpc.getStatusMethod) == null) {
          // Builds "assistant.Assistant/status". The name given to the supplier must equal the
          // proto method name, or the later schema lookup by name finds nothing.
          AssistantGrpc.getStatusMethod = getStatusMethod =
              io.grpc.MethodDescriptor.<Assistantmethods.StatusRequest, Assistantmethods.StatusResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(io.grpc.MethodDescriptor.generateFullMethodName(SERVICE_NAME, "status"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  Assistantmethods.StatusRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  Assistantmethods.StatusResponse.getDefaultInstance()))
              .setSchemaDescriptor(new AssistantMethodDescriptorSupplier("status"))
              .build();
        }
      }
    }
    // Returns the cached or freshly built instance; both branches leave the local non-null.
    return getStatusMethod;
  }

  /**
   * Cached ageVerifyConfirm descriptor. It is published through the volatile write inside its
   * getter and never reassigned.
   */
  private static volatile io.grpc.MethodDescriptor<Assistantmethods.AgeVerifyConfirmRequest,
      Assistantmethods.AgeVerifyConfirmResponse> getAgeVerifyConfirmMethod;

  /**
   * Unary. bindService pairs it with METHODID_AGE_VERIFY_CONFIRM (2), and the three stubs and the
   * default server method all obtain it from here.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "ageVerifyConfirm",
      requestType = Assistantmethods.AgeVerifyConfirmRequest.class,
      responseType = Assistantmethods.AgeVerifyConfirmResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<Assistantmethods.AgeVerifyConfirmRequest,
      Assistantmethods.AgeVerifyConfirmResponse> getAgeVerifyConfirmMethod() {
    io.grpc.MethodDescriptor<Assistantmethods.AgeVerifyConfirmRequest, Assistantmethods.AgeVerifyConfirmResponse> getAgeVerifyConfirmMethod;
    // Same unlocked read-then-test pattern as the other getters; the assignment inside the
    // condition both copies and checks the field.
    if ((getAgeVerifyConfirmMethod = AssistantGrpc.getAgeVerifyConfirmMethod) == null) {
      synchronized (AssistantGrpc.class) {
        if ((getAgeVerifyConfirmMethod = AssistantGrpc.getAgeVerifyConfirmMethod) == null) {
          // The full name becomes "assistant.Assistant/ageVerifyConfirm". A request arriving under
          // that path is decoded with the AgeVerifyConfirmRequest parser before any handler sees
          // it.
          AssistantGrpc.getAgeVerifyConfirmMethod = getAgeVerifyConfirmMethod =
              io.grpc.MethodDescriptor.<Assistantmethods.AgeVerifyConfirmRequest, Assistantmethods.AgeVerifyConfirmResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(io.grpc.MethodDescriptor.generateFullMethodName(SERVICE_NAME, "ageVerifyConfirm"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  Assistantmethods.AgeVerifyConfirmRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  Assistantmethods.AgeVerifyConfirmResponse.getDefaultInstance()))
              .setSchemaDescriptor(new AssistantMethodDescriptorSupplier("ageVerifyConfirm"))
              .build();
        }
      }
    }
    // The same object is returned to every later caller, so identity comparisons between
    // descriptors hold across the whole process.
    return getAgeVerifyConfirmMethod;
  }

  /**
   * Cached weightErrorConfirm descriptor, null until its getter first runs.
   */
  private static volatile io.grpc.MethodDescriptor<Assistantmethods.WeightErrorConfirmRequest,
      Assistantmethods.WeightErrorConfirmResponse> getWeightErrorConfirmMethod;

  /**
   * Unary. The annotation's fullMethodName and the builder's generateFullMethodName call both
   * produce "assistant.Assistant/weightErrorConfirm", and must be edited together.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "weightErrorConfirm",
      requestType = Assistantmethods.WeightErrorConfirmRequest.class,
      responseType = Assistantmethods.WeightErrorConfirmResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<Assistantmethods.WeightErrorConfirmRequest,
      Assistantmethods.WeightErrorConfirmResponse> getWeightErrorConfirmMethod() {
    io.grpc.MethodDescriptor<Assistantmethods.WeightErrorConfirmRequest, Assistantmethods.WeightErrorConfirmResponse> getWeightErrorConfirmMethod;
    if ((getWeightErrorConfirmMethod = AssistantGrpc.getWeightErrorConfirmMethod) == null) {
      // Contention on this lock only happens during first use, while descriptors are still being
      // built.
      synchronized (AssistantGrpc.class) {
        if ((getWeightErrorConfirmMethod = AssistantGrpc.getWeightErrorConfirmMethod) == null) {
          // Request and response marshallers are tied to this pair of message types; bindService
          // relies on them when it casts inside MethodHandlers.invoke for id 3.
          AssistantGrpc.getWeightErrorConfirmMethod = getWeightErrorConfirmMethod =
              io.grpc.MethodDescriptor.<Assistantmethods.WeightErrorConfirmRequest, Assistantmethods.WeightErrorConfirmResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(io.grpc.MethodDescriptor.generateFullMethodName(SERVICE_NAME, "weightErrorConfirm"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  Assistantmethods.WeightErrorConfirmRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  Assistantmethods.WeightErrorConfirmResponse.getDefaultInstance()))
              .setSchemaDescriptor(new AssistantMethodDescriptorSupplier("weightErrorConfirm"))
              .build();
        }
      }
    }
    // Non-null on every path out of the method.
    return getWeightErrorConfirmMethod;
  }

  /**
   * Cached changeQuantity descriptor.
   */
  private static volatile io.grpc.MethodDescriptor<Assistantmethods.ChangeQuantityRequest,
      Assistantmethods.ChangeQuantityResponse> getChangeQuantityMethod;

  /**
   * Unary; its server route is METHODID_CHANGE_QUANTITY (4).
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "changeQuantity",
      requestType = Assistantmethods.ChangeQuantityRequest.class,
      responseType = Assistantmethods.ChangeQuantityResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<Assistantmethods.ChangeQuantityRequest,
      Assistantmethods.ChangeQuantityResponse> getChangeQuantityMethod() {
    io.grpc.MethodDescriptor<Assistantmethods.ChangeQuantityRequest, Assistantmethods.ChangeQuantityResponse> getChangeQuantityMethod;
    if ((getChangeQuantityMethod = AssistantGrpc.getChangeQuantityMethod) == null) {
      synchronized (AssistantGrpc.class) {
        if ((getChangeQuantityMethod = AssistantGrpc.getChangeQuantityMethod) == null) {
          // Produces "assistant.Assistant/changeQuantity". If this descriptor were paired with a
          // different id in bindService, the request cast in MethodHandlers.invoke would throw
          // ClassCastException at call time.
          AssistantGrpc.getChangeQuantityMethod = getChangeQuantityMethod =
              io.grpc.MethodDescriptor.<Assistantmethods.ChangeQuantityRequest, Assistantmethods.ChangeQuantityResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(io.grpc.MethodDescriptor.generateFullMethodName(SERVICE_NAME, "changeQuantity"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  Assistantmethods.ChangeQuantityRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  Assistantmethods.ChangeQuantityResponse.getDefaultInstance()))
              .setSchemaDescriptor(new AssistantMethodDescriptorSupplier("changeQuantity"))
              .build();
        }
      }
    }
    // Returns the one shared instance.
    return getChangeQuantityMethod;
  }

  /**
   * Cached stornoPosition descriptor.
   */
  private static volatile io.grpc.MethodDescriptor<Assistantmethods.StornoPositionRequest,
      Assistantmethods.StornoPositionResponse> getStornoPositionMethod;

  /**
   * Unary; it routes through METHODID_STORNO_POSITION (5).
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "stornoPosition",
      requestType = Assistantmethods.StornoPositionRequest.class,
      responseType = Assistantmethods.StornoPositionResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<Assistantmethods.StornoPositionRequest,
      Assistantmethods.StornoPositionResponse> getStornoPositionMethod() {
    io.grpc.MethodDescriptor<Assistantmethods.StornoPositionRequest, Assistantmethods.StornoPositionResponse> getStornoPositionMethod;
    if ((getStornoPositionMethod = AssistantGrpc.getStornoPositionMethod) == null) {
      synchronized (AssistantGrpc.class) {
        if ((getStornoPositionMethod = AssistantGrpc.getStornoPositionMethod) == null) {
          // Builds "assistant.Assistant/stornoPosition" with StornoPositionRequest and
          // StornoPositionResponse marshallers.
          AssistantGrpc.getStornoPositionMethod = getStornoPositionMethod =
              io.grpc.MethodDescriptor.<Assistantmethods.StornoPositionRequest, Assistantmethods.StornoPositionResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(io.grpc.MethodDescriptor.generateFullMethodName(SERVICE_NAME, "stornoPosition"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  Assistantmethods.StornoPositionRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  Assistantmethods.StornoPositionResponse.getDefaultInstance()))
              .setSchemaDescriptor(new AssistantMethodDescriptorSupplier("stornoPosition"))
              .build();
        }
      }
    }
    return getStornoPositionMethod;
  }

  /**
   * Cached stornoAll descriptor.
   */
  private static volatile io.grpc.MethodDescriptor<Assistantmethods.StornoAllRequest,
      Assistantmethods.StornoAllResponse> getStornoAllMethod;

  /**
   * Unary; it routes through METHODID_STORNO_ALL (6).
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "stornoAll",
      requestType = Assistantmethods.StornoAllRequest.class,
      responseType = Assistantmethods.StornoAllResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<Assistantmethods.StornoAllRequest,
      Assistantmethods.StornoAllResponse> getStornoAllMethod() {
    io.grpc.MethodDescriptor<Assistantmethods.StornoAllRequest, Assistantmethods.StornoAllResponse> getStornoAllMethod;
    if ((getStornoAllMethod = AssistantGrpc.getStornoAllMethod) == null) {
      synchronized (AssistantGrpc.class) {
        if ((getStornoAllMethod = AssistantGrpc.getStornoAllMethod) == null) {
          // Builds "assistant.Assistant/stornoAll". The supplier name "stornoAll" is matched
          // case-sensitively against the proto method names.
          AssistantGrpc.getStornoAllMethod = getStornoAllMethod =
              io.grpc.MethodDescriptor.<Assistantmethods.StornoAllRequest, Assistantmethods.StornoAllResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(io.grpc.MethodDescriptor.generateFullMethodName(SERVICE_NAME, "stornoAll"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  Assistantmethods.StornoAllRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  Assistantmethods.StornoAllResponse.getDefaultInstance()))
              .setSchemaDescriptor(new AssistantMethodDescriptorSupplier("stornoAll"))
              .build();
        }
      }
    }
    return getStornoAllMethod;
  }

  /**
   * Cached overrideSslConfig descriptor.
   */
  private static volatile io.grpc.MethodDescriptor<Assistantmethods.OverrideSslConfigRequest,
      Assistantmethods.OverrideSslConfigResponse> getOverrideSslConfigMethod;

  /**
   * Unary; it routes through METHODID_OVERRIDE_SSL_CONFIG (7).
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "overrideSslConfig",
      requestType = Assistantmethods.OverrideSslConfigRequest.class,
      responseType = Assistantmethods.OverrideSslConfigResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<Assistantmethods.OverrideSslConfigRequest,
      Assistantmethods.OverrideSslConfigResponse> getOverrideSslConfigMethod() {
    io.grpc.MethodDescriptor<Assistantmethods.OverrideSslConfigRequest, Assistantmethods.OverrideSslConfigResponse> getOverrideSslConfigMethod;
    if ((getOverrideSslConfigMethod = AssistantGrpc.getOverrideSslConfigMethod) == null) {
      synchronized (AssistantGrpc.class) {
        if ((getOverrideSslConfigMethod = AssistantGrpc.getOverrideSslConfigMethod) == null) {
          // Builds "assistant.Assistant/overrideSslConfig" and marks it for local trace sampling
          // like the other calls.
          AssistantGrpc.getOverrideSslConfigMethod = getOverrideSslConfigMethod =
              io.grpc.MethodDescriptor.<Assistantmethods.OverrideSslConfigRequest, Assistantmethods.OverrideSslConfigResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(io.grpc.MethodDescriptor.generateFullMethodName(SERVICE_NAME, "overrideSslConfig"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  Assistantmethods.OverrideSslConfigRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  Assistantmethods.OverrideSslConfigResponse.getDefaultInstance()))
              .setSchemaDescriptor(new AssistantMethodDescriptorSupplier("overrideSslConfig"))
              .build();
        }
      }
    }
    return getOverrideSslConfigMethod;
  }

  /**
   * Cached clearSslConfig descriptor.
   */
  private static volatile io.grpc.MethodDescriptor<Assistantmethods.ClearSslConfigRequest,
      Assistantmethods.ClearSslConfigResponse> getClearSslConfigMethod;

  /**
   * Unary; it routes through METHODID_CLEAR_SSL_CONFIG (8).
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "clearSslConfig",
      requestType = Assistantmethods.ClearSslConfigRequest.class,
      responseType = Assistantmethods.ClearSslConfigResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<Assistantmethods.ClearSslConfigRequest,
      Assistantmethods.ClearSslConfigResponse> getClearSslConfigMethod() {
    io.grpc.MethodDescriptor<Assistantmethods.ClearSslConfigRequest, Assistantmethods.ClearSslConfigResponse> getClearSslConfigMethod;
    if ((getClearSslConfigMethod = AssistantGrpc.getClearSslConfigMethod) == null) {
      synchronized (AssistantGrpc.class) {
        if ((getClearSslConfigMethod = AssistantGrpc.getClearSslConfigMethod) == null) {
          // Builds "assistant.Assistant/clearSslConfig".
          AssistantGrpc.getClearSslConfigMethod = getClearSslConfigMethod =
              io.grpc.MethodDescriptor.<Assistantmethods.ClearSslConfigRequest, Assistantmethods.ClearSslConfigResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(io.grpc.MethodDescriptor.generateFullMethodName(SERVICE_NAME, "clearSslConfig"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  Assistantmethods.ClearSslConfigRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  Assistantmethods.ClearSslConfigResponse.getDefaultInstance()))
              .setSchemaDescriptor(new AssistantMethodDescriptorSupplier("clearSslConfig"))
              .build();
        }
      }
    }
    return getClearSslConfigMethod;
  }

  /**
   * Cached info descriptor.
   */
  private static volatile io.grpc.MethodDescriptor<Assistantmethods.InfoRequest,
      Assistantmethods.InfoResponse> getInfoMethod;

  /**
   * Unary; it routes through METHODID_INFO (9).
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "info",
      requestType = Assistantmethods.InfoRequest.class,
      responseType = Assistantmethods.InfoResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<Assistantmethods.InfoRequest,
      Assistantmethods.InfoResponse> getInfoMethod() {
    io.grpc.MethodDescriptor<Assistantmethods.InfoRequest, Assistantmethods.InfoResponse> getInfoMethod;
    if ((getInfoMethod = AssistantGrpc.getInfoMethod) == null) {
      synchronized (AssistantGrpc.class) {
        if ((getInfoMethod = AssistantGrpc.getInfoMethod) == null) {
          // Builds "assistant.Assistant/info", with InfoRequest and InfoResponse marshallers.
          AssistantGrpc.getInfoMethod = getInfoMethod =
              io.grpc.MethodDescriptor.<Assistantmethods.InfoRequest, Assistantmethods.InfoResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(io.grpc.MethodDescriptor.generateFullMethodName(SERVICE_NAME, "info"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  Assistantmethods.InfoRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  Assistantmethods.InfoResponse.getDefaultInstance()))
              .setSchemaDescriptor(new AssistantMethodDescriptorSupplier("info"))
              .build();
        }
      }
    }
    return getInfoMethod;
  }

  /**
   * Cached visualVerifyConfirm descriptor.
   */
  private static volatile io.grpc.MethodDescriptor<Assistantmethods.VisualVerifyConfirmRequest,
      Assistantmethods.VisualVerifyConfirmResponse> getVisualVerifyConfirmMethod;

  /**
   * Unary; it routes through METHODID_VISUAL_VERIFY_CONFIRM (10).
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "visualVerifyConfirm",
      requestType = Assistantmethods.VisualVerifyConfirmRequest.class,
      responseType = Assistantmethods.VisualVerifyConfirmResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<Assistantmethods.VisualVerifyConfirmRequest,
      Assistantmethods.VisualVerifyConfirmResponse> getVisualVerifyConfirmMethod() {
    io.grpc.MethodDescriptor<Assistantmethods.VisualVerifyConfirmRequest, Assistantmethods.VisualVerifyConfirmResponse> getVisualVerifyConfirmMethod;
    if ((getVisualVerifyConfirmMethod = AssistantGrpc.getVisualVerifyConfirmMethod) == null) {
      synchronized (AssistantGrpc.class) {
        if ((getVisualVerifyConfirmMethod = AssistantGrpc.getVisualVerifyConfirmMethod) == null) {
          // Builds "assistant.Assistant/visualVerifyConfirm".
          AssistantGrpc.getVisualVerifyConfirmMethod = getVisualVerifyConfirmMethod =
              io.grpc.MethodDescriptor.<Assistantmethods.VisualVerifyConfirmRequest, Assistantmethods.VisualVerifyConfirmResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(io.grpc.MethodDescriptor.generateFullMethodName(SERVICE_NAME, "visualVerifyConfirm"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  Assistantmethods.VisualVerifyConfirmRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  Assistantmethods.VisualVerifyConfirmResponse.getDefaultInstance()))
              .setSchemaDescriptor(new AssistantMethodDescriptorSupplier("visualVerifyConfirm"))
              .build();
        }
      }
    }
    return getVisualVerifyConfirmMethod;
  }

  /**
   * Cached discVerifyConfirm descriptor.
   */
  private static volatile io.grpc.MethodDescriptor<Assistantmethods.DiscVerifyConfirmRequest,
      Assistantmethods.DiscVerifyConfirmResponse> getDiscVerifyConfirmMethod;

  /**
   * Unary; it routes through METHODID_DISC_VERIFY_CONFIRM (11).
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "discVerifyConfirm",
      requestType = Assistantmethods.DiscVerifyConfirmRequest.class,
      responseType = Assistantmethods.DiscVerifyConfirmResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<Assistantmethods.DiscVerifyConfirmRequest,
      Assistantmethods.DiscVerifyConfirmResponse> getDiscVerifyConfirmMethod() {
    io.grpc.MethodDescriptor<Assistantmethods.DiscVerifyConfirmRequest, Assistantmethods.DiscVerifyConfirmResponse> getDiscVerifyConfirmMethod;
    if ((getDiscVerifyConfirmMethod = AssistantGrpc.getDiscVerifyConfirmMethod) == null) {
      synchronized (AssistantGrpc.class) {
        if ((getDiscVerifyConfirmMethod = AssistantGrpc.getDiscVerifyConfirmMethod) == null) {
          // Builds "assistant.Assistant/discVerifyConfirm".
          AssistantGrpc.getDiscVerifyConfirmMethod = getDiscVerifyConfirmMethod =
              io.grpc.MethodDescriptor.<Assistantmethods.DiscVerifyConfirmRequest, Assistantmethods.DiscVerifyConfirmResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(io.grpc.MethodDescriptor.generateFullMethodName(SERVICE_NAME, "discVerifyConfirm"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  Assistantmethods.DiscVerifyConfirmRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  Assistantmethods.DiscVerifyConfirmResponse.getDefaultInstance()))
              .setSchemaDescriptor(new AssistantMethodDescriptorSupplier("discVerifyConfirm"))
              .build();
        }
      }
    }
    return getDiscVerifyConfirmMethod;
  }

  /**
   * Cached customerEditVerifyConfirm descriptor.
   */
  private static volatile io.grpc.MethodDescriptor<Assistantmethods.CustomerEditVerifyConfirmRequest,
      Assistantmethods.CustomerEditVerifyConfirmResponse> getCustomerEditVerifyConfirmMethod;

  /**
   * Unary; it routes through METHODID_CUSTOMER_EDIT_VERIFY_CONFIRM (12).
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "customerEditVerifyConfirm",
      requestType = Assistantmethods.CustomerEditVerifyConfirmRequest.class,
      responseType = Assistantmethods.CustomerEditVerifyConfirmResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<Assistantmethods.CustomerEditVerifyConfirmRequest,
      Assistantmethods.CustomerEditVerifyConfirmResponse> getCustomerEditVerifyConfirmMethod() {
    io.grpc.MethodDescriptor<Assistantmethods.CustomerEditVerifyConfirmRequest, Assistantmethods.CustomerEditVerifyConfirmResponse> getCustomerEditVerifyConfirmMethod;
    if ((getCustomerEditVerifyConfirmMethod = AssistantGrpc.getCustomerEditVerifyConfirmMethod) == null) {
      synchronized (AssistantGrpc.class) {
        if ((getCustomerEditVerifyConfirmMethod = AssistantGrpc.getCustomerEditVerifyConfirmMethod) == null) {
          // Builds "assistant.Assistant/customerEditVerifyConfirm".
          AssistantGrpc.getCustomerEditVerifyConfirmMethod = getCustomerEditVerifyConfirmMethod =
              io.grpc.MethodDescriptor.<Assistantmethods.CustomerEditVerifyConfirmRequest, Assistantmethods.CustomerEditVerifyConfirmResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(io.grpc.MethodDescriptor.generateFullMethodName(SERVICE_NAME, "customerEditVerifyConfirm"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  Assistantmethods.CustomerEditVerifyConfirmRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  Assistantmethods.CustomerEditVerifyConfirmResponse.getDefaultInstance()))
              .setSchemaDescriptor(new AssistantMethodDescriptorSupplier("customerEditVerifyConfirm"))
              .build();
        }
      }
    }
    return getCustomerEditVerifyConfirmMethod;
  }

  /**
   * Cached confirmAllVerifications descriptor.
   */
  private static volatile io.grpc.MethodDescriptor<Assistantmethods.ConfirmAllVerificationsRequest,
      Assistantmethods.ConfirmAllVerificationsResponse> getConfirmAllVerificationsMethod;

  /**
   * Unary; it routes through METHODID_CONFIRM_ALL_VERIFICATIONS (13).
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "confirmAllVerifications",
      requestType = Assistantmethods.ConfirmAllVerificationsRequest.class,
      responseType = Assistantmethods.ConfirmAllVerificationsResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<Assistantmethods.ConfirmAllVerificationsRequest,
      Assistantmethods.ConfirmAllVerificationsResponse> getConfirmAllVerificationsMethod() {
    io.grpc.MethodDescriptor<Assistantmethods.ConfirmAllVerificationsRequest, Assistantmethods.ConfirmAllVerificationsResponse> getConfirmAllVerificationsMethod;
    if ((getConfirmAllVerificationsMethod = AssistantGrpc.getConfirmAllVerificationsMethod) == null) {
      synchronized (AssistantGrpc.class) {
        if ((getConfirmAllVerificationsMethod = AssistantGrpc.getConfirmAllVerificationsMethod) == null) {
          // Builds "assistant.Assistant/confirmAllVerifications".
          AssistantGrpc.getConfirmAllVerificationsMethod = getConfirmAllVerificationsMethod =
              io.grpc.MethodDescriptor.<Assistantmethods.ConfirmAllVerificationsRequest, Assistantmethods.ConfirmAllVerificationsResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(io.grpc.MethodDescriptor.generateFullMethodName(SERVICE_NAME, "confirmAllVerifications"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  Assistantmethods.ConfirmAllVerificationsRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  Assistantmethods.ConfirmAllVerificationsResponse.getDefaultInstance()))
              .setSchemaDescriptor(new AssistantMethodDescriptorSupplier("confirmAllVerifications"))
              .build();
        }
      }
    }
    return getConfirmAllVerificationsMethod;
  }

  /**
   * Cached confirmErrorMessage descriptor.
   */
  private static volatile io.grpc.MethodDescriptor<Assistantmethods.ConfirmErrorMessageRequest,
      Assistantmethods.ConfirmErrorMessageResponse> getConfirmErrorMessageMethod;

  /**
   * Unary; it routes through METHODID_CONFIRM_ERROR_MESSAGE (14).
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "confirmErrorMessage",
      requestType = Assistantmethods.ConfirmErrorMessageRequest.class,
      responseType = Assistantmethods.ConfirmErrorMessageResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<Assistantmethods.ConfirmErrorMessageRequest,
      Assistantmethods.ConfirmErrorMessageResponse> getConfirmErrorMessageMethod() {
    io.grpc.MethodDescriptor<Assistantmethods.ConfirmErrorMessageRequest, Assistantmethods.ConfirmErrorMessageResponse> getConfirmErrorMessageMethod;
    if ((getConfirmErrorMessageMethod = AssistantGrpc.getConfirmErrorMessageMethod) == null) {
      synchronized (AssistantGrpc.class) {
        if ((getConfirmErrorMessageMethod = AssistantGrpc.getConfirmErrorMessageMethod) == null) {
          // Builds "assistant.Assistant/confirmErrorMessage".
          AssistantGrpc.getConfirmErrorMessageMethod = getConfirmErrorMessageMethod =
              io.grpc.MethodDescriptor.<Assistantmethods.ConfirmErrorMessageRequest, Assistantmethods.ConfirmErrorMessageResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(io.grpc.MethodDescriptor.generateFullMethodName(SERVICE_NAME, "confirmErrorMessage"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  Assistantmethods.ConfirmErrorMessageRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  Assistantmethods.ConfirmErrorMessageResponse.getDefaultInstance()))
              .setSchemaDescriptor(new AssistantMethodDescriptorSupplier("confirmErrorMessage"))
              .build();
        }
      }
    }
    return getConfirmErrorMessageMethod;
  }

  /**
   * Cached cashList descriptor, the last of the sixteen.
   */
  private static volatile io.grpc.MethodDescriptor<Assistantmethods.CashListRequest,
      Assistantmethods.CashListResponse> getCashListMethod;

  /**
   * Unary; it routes through METHODID_CASH_LIST (15), the highest id.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "cashList",
      requestType = Assistantmethods.CashListRequest.class,
      responseType = Assistantmethods.CashListResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<Assistantmethods.CashListRequest,
      Assistantmethods.CashListResponse> getCashListMethod() {
    io.grpc.MethodDescriptor<Assistantmethods.CashListRequest, Assistantmethods.CashListResponse> getCashListMethod;
    if ((getCashListMethod = AssistantGrpc.getCashListMethod) == null) {
      synchronized (AssistantGrpc.class) {
        if ((getCashListMethod = AssistantGrpc.getCashListMethod) == null) {
          // Builds "assistant.Assistant/cashList". Like every other descriptor, it must also
          // appear in getServiceDescriptor and bindService, or the server definition will not
          // match the service descriptor.
          AssistantGrpc.getCashListMethod = getCashListMethod =
              io.grpc.MethodDescriptor.<Assistantmethods.CashListRequest, Assistantmethods.CashListResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(io.grpc.MethodDescriptor.generateFullMethodName(SERVICE_NAME, "cashList"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  Assistantmethods.CashListRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  Assistantmethods.CashListResponse.getDefaultInstance()))
              .setSchemaDescriptor(new AssistantMethodDescriptorSupplier("cashList"))
              .build();
        }
      }
    }
    return getCashListMethod;
  }

  /**
   * Creates a new async stub that supports all call types for the service
   */
  public static AssistantStub newStub(io.grpc.Channel channel) {
    // The factory tells the shared stub machinery how to construct this concrete type from a
    // channel and call options; the private constructor is reachable only from inside this class.
    io.grpc.stub.AbstractStub.StubFactory<AssistantStub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<AssistantStub>() {
        @java.lang.Override
        public AssistantStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new AssistantStub(channel, callOptions);
        }
      };
    // Creates the stub with default call options. Deadlines, executors and similar settings are
    // added later through the with* methods, which return new stubs via build.
    return AssistantStub.newStub(factory, channel);
  }

  /**
   * Creates a new blocking-style stub that supports all types of calls on the service
   */
  public static AssistantBlockingStub newBlockingStub(
      io.grpc.Channel channel) {
    // Same factory pattern, for the blocking stub type.
    io.grpc.stub.AbstractStub.StubFactory<AssistantBlockingStub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<AssistantBlockingStub>() {
        @java.lang.Override
        public AssistantBlockingStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new AssistantBlockingStub(channel, callOptions);
        }
      };
    // The returned stub blocks the calling thread for each call until the response or error
    // arrives.
    return AssistantBlockingStub.newStub(factory, channel);
  }

  /**
   * Creates a new ListenableFuture-style stub that supports unary calls on the service
   */
  public static AssistantFutureStub newFutureStub(
      io.grpc.Channel channel) {
    // Same factory pattern, for the future stub type.
    io.grpc.stub.AbstractStub.StubFactory<AssistantFutureStub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<AssistantFutureStub>() {
        @java.lang.Override
        public AssistantFutureStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new AssistantFutureStub(channel, callOptions);
        }
      };
    // Each call on this stub returns at once with a ListenableFuture.
    return AssistantFutureStub.newStub(factory, channel);
  }

  /**
   * Server-side contract, one method per call. Every method has a default, so an implementation
   * only overrides the calls it serves; the rest answer with status UNIMPLEMENTED.
   */
  public interface AsyncService {

    default void events(Assistantevents.EventsRequest request,
        io.grpc.stub.StreamObserver<Assistantevents.Event> responseObserver) {
      // The default reports UNIMPLEMENTED through the observer and sends no events. The unary
      // helper is used for this streaming call too, because all it does is close the call with
      // that status.
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getEventsMethod(), responseObserver);
    }

    /**
     * <pre>
     * Apis for fetching status
     * </pre>
     */
    default void status(Assistantmethods.StatusRequest request,
        io.grpc.stub.StreamObserver<Assistantmethods.StatusResponse> responseObserver) {
      // The default closes the call with UNIMPLEMENTED. An override must end with exactly one
      // response followed by completion, or with a single onError.
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getStatusMethod(), responseObserver);
    }

    /**
     * <pre>
     * Apis for actions
     * Подтверждение проверки возраста
     * </pre>
     */
    default void ageVerifyConfirm(Assistantmethods.AgeVerifyConfirmRequest request,
        io.grpc.stub.StreamObserver<Assistantmethods.AgeVerifyConfirmResponse> responseObserver) {
      // Same fallback: with no override, clients get UNIMPLEMENTED.
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getAgeVerifyConfirmMethod(), responseObserver);
    }

    /**
     * <pre>
     * Подтверждение ошибки веса
     * </pre>
     */
    default void weightErrorConfirm(Assistantmethods.WeightErrorConfirmRequest request,
        io.grpc.stub.StreamObserver<Assistantmethods.WeightErrorConfirmResponse> responseObserver) {
      // Same fallback: UNIMPLEMENTED unless overridden.
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getWeightErrorConfirmMethod(), responseObserver);
    }

    /**
     * <pre>
     * Изменение количества
     * </pre>
     */
    default void changeQuantity(Assistantmethods.ChangeQuantityRequest request,
        io.grpc.stub.StreamObserver<Assistantmethods.ChangeQuantityResponse> responseObserver) {
      // Same fallback: UNIMPLEMENTED unless overridden.
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getChangeQuantityMethod(), responseObserver);
    }

    /**
     * <pre>
     * Аннулирование одной позиции чека
     * </pre>
     */
    default void stornoPosition(Assistantmethods.StornoPositionRequest request,
        io.grpc.stub.StreamObserver<Assistantmethods.StornoPositionResponse> responseObserver) {
      // Same fallback: UNIMPLEMENTED unless overridden.
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getStornoPositionMethod(), responseObserver);
    }

    /**
     * <pre>
     * Аннулирование всего чека
     * </pre>
     */
    default void stornoAll(Assistantmethods.StornoAllRequest request,
        io.grpc.stub.StreamObserver<Assistantmethods.StornoAllResponse> responseObserver) {
      // Same fallback: UNIMPLEMENTED unless overridden.
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getStornoAllMethod(), responseObserver);
    }

    /**
     * <pre>
     * Apis for management
     * установить SSL конфиг
     * </pre>
     */
    default void overrideSslConfig(Assistantmethods.OverrideSslConfigRequest request,
        io.grpc.stub.StreamObserver<Assistantmethods.OverrideSslConfigResponse> responseObserver) {
      // Same fallback: UNIMPLEMENTED unless overridden.
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getOverrideSslConfigMethod(), responseObserver);
    }

    /**
     * <pre>
     * вернуть SSL конфиг к дефолтному
     * </pre>
     */
    default void clearSslConfig(Assistantmethods.ClearSslConfigRequest request,
        io.grpc.stub.StreamObserver<Assistantmethods.ClearSslConfigResponse> responseObserver) {
      // Same fallback: UNIMPLEMENTED unless overridden.
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getClearSslConfigMethod(), responseObserver);
    }

    /**
     * <pre>
     * версия  сервера и клиента
     * </pre>
     */
    default void info(Assistantmethods.InfoRequest request,
        io.grpc.stub.StreamObserver<Assistantmethods.InfoResponse> responseObserver) {
      // Same fallback: UNIMPLEMENTED unless overridden.
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getInfoMethod(), responseObserver);
    }

    /**
     * <pre>
     * confirm visual verification
     * </pre>
     */
    default void visualVerifyConfirm(Assistantmethods.VisualVerifyConfirmRequest request,
        io.grpc.stub.StreamObserver<Assistantmethods.VisualVerifyConfirmResponse> responseObserver) {
      // Same fallback: UNIMPLEMENTED unless overridden.
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getVisualVerifyConfirmMethod(), responseObserver);
    }

    /**
     * <pre>
     * confirm
     * </pre>
     */
    default void discVerifyConfirm(Assistantmethods.DiscVerifyConfirmRequest request,
        io.grpc.stub.StreamObserver<Assistantmethods.DiscVerifyConfirmResponse> responseObserver) {
      // Same fallback: UNIMPLEMENTED unless overridden.
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getDiscVerifyConfirmMethod(), responseObserver);
    }

    /**
     * <pre>
     * confirm
     * </pre>
     */
    default void customerEditVerifyConfirm(Assistantmethods.CustomerEditVerifyConfirmRequest request,
        io.grpc.stub.StreamObserver<Assistantmethods.CustomerEditVerifyConfirmResponse> responseObserver) {
      // Same fallback: UNIMPLEMENTED unless overridden.
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getCustomerEditVerifyConfirmMethod(), responseObserver);
    }

    /**
     * <pre>
     * confirm all verifications
     * </pre>
     */
    default void confirmAllVerifications(Assistantmethods.ConfirmAllVerificationsRequest request,
        io.grpc.stub.StreamObserver<Assistantmethods.ConfirmAllVerificationsResponse> responseObserver) {
      // Same fallback: UNIMPLEMENTED unless overridden.
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getConfirmAllVerificationsMethod(), responseObserver);
    }

    /**
     * <pre>
     * confirm any error
     * </pre>
     */
    default void confirmErrorMessage(Assistantmethods.ConfirmErrorMessageRequest request,
        io.grpc.stub.StreamObserver<Assistantmethods.ConfirmErrorMessageResponse> responseObserver) {
      // Same fallback: UNIMPLEMENTED unless overridden.
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getConfirmErrorMessageMethod(), responseObserver);
    }

    /**
     * <pre>
     * получение данных для заполнения таблицы выдачи сдачи
     * </pre>
     */
    default void cashList(Assistantmethods.CashListRequest request,
        io.grpc.stub.StreamObserver<Assistantmethods.CashListResponse> responseObserver) {
      // Same fallback, and the last method MethodHandlers dispatches to (id 15).
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getCashListMethod(), responseObserver);
    }
  }

  /**
   * Convenience base for servers. A subclass overrides the AsyncService methods it supports and is
   * then registered with a server as a BindableService.
   */
  public static abstract class AssistantImplBase
      implements io.grpc.BindableService, AsyncService {

    /**
     * Final, so subclasses cannot change how the service is bound; binding always goes through the
     * static bindService with this instance as the implementation.
     */
    @java.lang.Override public final io.grpc.ServerServiceDefinition bindService() {
      return AssistantGrpc.bindService(this);
    }
  }

  /**
   * Asynchronous client. Every call returns immediately, and results arrive on the caller's
   * StreamObserver.
   */
  public static final class AssistantStub extends io.grpc.stub.AbstractAsyncStub<AssistantStub> {
    private AssistantStub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      // Channel and options are held by the base stub class; getChannel and getCallOptions read
      // them back on each call.
      super(channel, callOptions);
    }

    /**
     * Used by the base class's with* methods to copy this stub with changed options; the original
     * stub is left unchanged.
     */
    @java.lang.Override
    protected AssistantStub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new AssistantStub(channel, callOptions);
    }

    public void events(Assistantevents.EventsRequest request,
        io.grpc.stub.StreamObserver<Assistantevents.Event> responseObserver) {
      // Opens a server-streaming call and sends the single request. The observer may receive any
      // number of onNext events before one onCompleted or onError ends the stream.
      io.grpc.stub.ClientCalls.asyncServerStreamingCall(
          getChannel().newCall(getEventsMethod(), getCallOptions()), request, responseObserver);
    }

    /**
     * <pre>
     * Apis for fetching status
     * </pre>
     */
    public void status(Assistantmethods.StatusRequest request,
        io.grpc.stub.StreamObserver<Assistantmethods.StatusResponse> responseObserver) {
      // Starts a unary call. The observer receives one onNext and then onCompleted on success, or
      // only onError on failure.
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getStatusMethod(), getCallOptions()), request, responseObserver);
    }

    /**
     * <pre>
     * Apis for actions
     * Подтверждение проверки возраста
     * </pre>
     */
    public void ageVerifyConfirm(Assistantmethods.AgeVerifyConfirmRequest request,
        io.grpc.stub.StreamObserver<Assistantmethods.AgeVerifyConfirmResponse> responseObserver) {
      // Unary, async; a fresh ClientCall is created per invocation, so a stub can be reused across
      // calls.
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getAgeVerifyConfirmMethod(), getCallOptions()), request, responseObserver);
    }

    /**
     * <pre>
     * Подтверждение ошибки веса
     * </pre>
     */
    public void weightErrorConfirm(Assistantmethods.WeightErrorConfirmRequest request,
        io.grpc.stub.StreamObserver<Assistantmethods.WeightErrorConfirmResponse> responseObserver) {
      // Unary, async; the call uses whatever deadline or metadata the stub's options carry at
      // invocation time.
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getWeightErrorConfirmMethod(), getCallOptions()), request, responseObserver);
    }

    /**
     * <pre>
     * Изменение количества
     * </pre>
     */
    public void changeQuantity(Assistantmethods.ChangeQuantityRequest request,
        io.grpc.stub.StreamObserver<Assistantmethods.ChangeQuantityResponse> responseObserver) {
      // Unary, async; the request is serialized with the descriptor's request marshaller before it
      // is sent.
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getChangeQuantityMethod(), getCallOptions()), request, responseObserver);
    }

    /**
     * <pre>
     * Аннулирование одной позиции чека
     * </pre>
     */
    public void stornoPosition(Assistantmethods.StornoPositionRequest request,
        io.grpc.stub.StreamObserver<Assistantmethods.StornoPositionResponse> responseObserver) {
      // Unary, async; failures arrive as onError with a gRPC status, not as thrown exceptions.
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getStornoPositionMethod(), getCallOptions()), request, responseObserver);
    }

    /**
     * <pre>
     * Аннулирование всего чека
     * </pre>
     */
    public void stornoAll(Assistantmethods.StornoAllRequest request,
        io.grpc.stub.StreamObserver<Assistantmethods.StornoAllResponse> responseObserver) {
      // Unary, async; no retry or ordering between separate calls is imposed here.
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getStornoAllMethod(), getCallOptions()), request, responseObserver);
    }

    /**
     * <pre>
     * Apis for management
     * установить SSL конфиг
     * </pre>
     */
    public void overrideSslConfig(Assistantmethods.OverrideSslConfigRequest request,
        io.grpc.stub.StreamObserver<Assistantmethods.OverrideSslConfigResponse> responseObserver) {
      // Unary, async; the descriptor comes from the shared cache, so the first call may trigger
      // its lazy build.
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getOverrideSslConfigMethod(), getCallOptions()), request, responseObserver);
    }

    /**
     * <pre>
     * вернуть SSL конфиг к дефолтному
     * </pre>
     */
    public void clearSslConfig(Assistantmethods.ClearSslConfigRequest request,
        io.grpc.stub.StreamObserver<Assistantmethods.ClearSslConfigResponse> responseObserver) {
      // Unary, async, same pattern as the other calls.
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getClearSslConfigMethod(), getCallOptions()), request, responseObserver);
    }

    /**
     * <pre>
     * версия  сервера и клиента
     * </pre>
     */
    public void info(Assistantmethods.InfoRequest request,
        io.grpc.stub.StreamObserver<Assistantmethods.InfoResponse> responseObserver) {
      // Unary, async, same pattern as the other calls.
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getInfoMethod(), getCallOptions()), request, responseObserver);
    }

    /**
     * <pre>
     * confirm visual verification
     * </pre>
     */
    public void visualVerifyConfirm(Assistantmethods.VisualVerifyConfirmRequest request,
        io.grpc.stub.StreamObserver<Assistantmethods.VisualVerifyConfirmResponse> responseObserver) {
      // Unary, async, same pattern as the other calls.
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getVisualVerifyConfirmMethod(), getCallOptions()), request, responseObserver);
    }

    /**
     * <pre>
     * confirm
     * </pre>
     */
    public void discVerifyConfirm(Assistantmethods.DiscVerifyConfirmRequest request,
        io.grpc.stub.StreamObserver<Assistantmethods.DiscVerifyConfirmResponse> responseObserver) {
      // Unary, async, same pattern as the other calls.
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getDiscVerifyConfirmMethod(), getCallOptions()), request, responseObserver);
    }

    /**
     * <pre>
     * confirm
     * </pre>
     */
    public void customerEditVerifyConfirm(Assistantmethods.CustomerEditVerifyConfirmRequest request,
        io.grpc.stub.StreamObserver<Assistantmethods.CustomerEditVerifyConfirmResponse> responseObserver) {
      // Unary, async, same pattern as the other calls.
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getCustomerEditVerifyConfirmMethod(), getCallOptions()), request, responseObserver);
    }

    /**
     * <pre>
     * confirm all verifications
     * </pre>
     */
    public void confirmAllVerifications(Assistantmethods.ConfirmAllVerificationsRequest request,
        io.grpc.stub.StreamObserver<Assistantmethods.ConfirmAllVerificationsResponse> responseObserver) {
      // Unary, async, same pattern as the other calls.
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getConfirmAllVerificationsMethod(), getCallOptions()), request, responseObserver);
    }

    /**
     * <pre>
     * confirm any error
     * </pre>
     */
    public void confirmErrorMessage(Assistantmethods.ConfirmErrorMessageRequest request,
        io.grpc.stub.StreamObserver<Assistantmethods.ConfirmErrorMessageResponse> responseObserver) {
      // Unary, async, same pattern as the other calls.
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getConfirmErrorMessageMethod(), getCallOptions()), request, responseObserver);
    }

    /**
     * <pre>
     * получение данных для заполнения таблицы выдачи сдачи
     * </pre>
     */
    public void cashList(Assistantmethods.CashListRequest request,
        io.grpc.stub.StreamObserver<Assistantmethods.CashListResponse> responseObserver) {
      // Unary, async; the last of the sixteen client methods on this stub.
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getCashListMethod(), getCallOptions()), request, responseObserver);
    }
  }

  /**
   * Synchronous client. Each unary method blocks until the response arrives, and failures surface
   * as StatusRuntimeException.
   */
  public static final class AssistantBlockingStub extends io.grpc.stub.AbstractBlockingStub<AssistantBlockingStub> {
    private AssistantBlockingStub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    /**
     * Keeps the blocking type when with* methods derive new stubs.
     */
    @java.lang.Override
    protected AssistantBlockingStub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new AssistantBlockingStub(channel, callOptions);
    }

    public java.util.Iterator<Assistantevents.Event> events(
        Assistantevents.EventsRequest request) {
      // Returns an iterator over the event stream; hasNext and next block until the next message
      // or the end of the stream. A caller that stops iterating early leaves the call open unless
      // it is cancelled, for example through a cancellable context or deadline.
      return io.grpc.stub.ClientCalls.blockingServerStreamingCall(
          getChannel(), getEventsMethod(), getCallOptions(), request);
    }

    /**
     * <pre>
     * Apis for fetching status
     * </pre>
     */
    public Assistantmethods.StatusResponse status(Assistantmethods.StatusRequest request) {
      // Blocks until the status reply arrives; a non-OK status is thrown instead of returned.
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getStatusMethod(), getCallOptions(), request);
    }

    /**
     * <pre>
     * Apis for actions
     * Подтверждение проверки возраста
     * </pre>
     */
    public Assistantmethods.AgeVerifyConfirmResponse ageVerifyConfirm(Assistantmethods.AgeVerifyConfirmRequest request) {
      // Blocking unary; the calling thread waits for the whole round trip.
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getAgeVerifyConfirmMethod(), getCallOptions(), request);
    }

    /**
     * <pre>
     * Подтверждение ошибки веса
     * </pre>
     */
    public Assistantmethods.WeightErrorConfirmResponse weightErrorConfirm(Assistantmethods.WeightErrorConfirmRequest request) {
      // Blocking unary; a deadline in the stub's options bounds the wait, otherwise it can wait
      // indefinitely.
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getWeightErrorConfirmMethod(), getCallOptions(), request);
    }

    /**
     * <pre>
     * Изменение количества
     * </pre>
     */
    public Assistantmethods.ChangeQuantityResponse changeQuantity(Assistantmethods.ChangeQuantityRequest request) {
      // Blocking unary, same pattern as the other calls.
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getChangeQuantityMethod(), getCallOptions(), request);
    }

    /**
     * <pre>
     * Аннулирование одной позиции чека
     * </pre>
     */
    public Assistantmethods.StornoPositionResponse stornoPosition(Assistantmethods.StornoPositionRequest request) {
      // Blocking unary, same pattern as the other calls.
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getStornoPositionMethod(), getCallOptions(), request);
    }

    /**
     * <pre>
     * Аннулирование всего чека
     * </pre>
     */
    public Assistantmethods.StornoAllResponse stornoAll(Assistantmethods.StornoAllRequest request) {
      // Blocking unary, same pattern as the other calls.
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getStornoAllMethod(), getCallOptions(), request);
    }

    /**
     * <pre>
     * Apis for management
     * установить SSL конфиг
     * </pre>
     */
    public Assistantmethods.OverrideSslConfigResponse overrideSslConfig(Assistantmethods.OverrideSslConfigRequest request) {
      // Blocking unary, same pattern as the other calls.
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getOverrideSslConfigMethod(), getCallOptions(), request);
    }

    /**
     * <pre>
     * вернуть SSL конфиг к дефолтному
     * </pre>
     */
    public Assistantmethods.ClearSslConfigResponse clearSslConfig(Assistantmethods.ClearSslConfigRequest request) {
      // Blocking unary, same pattern as the other calls.
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getClearSslConfigMethod(), getCallOptions(), request);
    }

    /**
     * <pre>
     * версия  сервера и клиента
     * </pre>
     */
    public Assistantmethods.InfoResponse info(Assistantmethods.InfoRequest request) {
      // Blocking unary, same pattern as the other calls.
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getInfoMethod(), getCallOptions(), request);
    }

    /**
     * <pre>
     * confirm visual verification
     * </pre>
     */
    public Assistantmethods.VisualVerifyConfirmResponse visualVerifyConfirm(Assistantmethods.VisualVerifyConfirmRequest request) {
      // Blocking unary, same pattern as the other calls.
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getVisualVerifyConfirmMethod(), getCallOptions(), request);
    }

    /**
     * <pre>
     * confirm
     * </pre>
     */
    public Assistantmethods.DiscVerifyConfirmResponse discVerifyConfirm(Assistantmethods.DiscVerifyConfirmRequest request) {
      // Blocking unary, same pattern as the other calls.
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getDiscVerifyConfirmMethod(), getCallOptions(), request);
    }

    /**
     * <pre>
     * confirm
     * </pre>
     */
    public Assistantmethods.CustomerEditVerifyConfirmResponse customerEditVerifyConfirm(Assistantmethods.CustomerEditVerifyConfirmRequest request) {
      // Blocking unary, same pattern as the other calls.
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getCustomerEditVerifyConfirmMethod(), getCallOptions(), request);
    }

    /**
     * <pre>
     * confirm all verifications
     * </pre>
     */
    public Assistantmethods.ConfirmAllVerificationsResponse confirmAllVerifications(Assistantmethods.ConfirmAllVerificationsRequest request) {
      // Blocking unary, same pattern as the other calls.
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getConfirmAllVerificationsMethod(), getCallOptions(), request);
    }

    /**
     * <pre>
     * confirm any error
     * </pre>
     */
    public Assistantmethods.ConfirmErrorMessageResponse confirmErrorMessage(Assistantmethods.ConfirmErrorMessageRequest request) {
      // Blocking unary, same pattern as the other calls.
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getConfirmErrorMessageMethod(), getCallOptions(), request);
    }

    /**
     * <pre>
     * получение данных для заполнения таблицы выдачи сдачи
     * </pre>
     */
    public Assistantmethods.CashListResponse cashList(Assistantmethods.CashListRequest request) {
      // Blocking unary; the last method of this stub.
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getCashListMethod(), getCallOptions(), request);
    }
  }

  /**
   * Future-based client for the fifteen unary calls only. It has no events method, because a
   * future settles on a single value while events streams many.
   */
  public static final class AssistantFutureStub extends io.grpc.stub.AbstractFutureStub<AssistantFutureStub> {
    private AssistantFutureStub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    /**
     * Keeps the future type when with* methods derive new stubs.
     */
    @java.lang.Override
    protected AssistantFutureStub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new AssistantFutureStub(channel, callOptions);
    }

    /**
     * <pre>
     * Apis for fetching status
     * </pre>
     */
    public com.google.common.util.concurrent.ListenableFuture<Assistantmethods.StatusResponse> status(
        Assistantmethods.StatusRequest request) {
      // Returns a ListenableFuture that completes with the response or fails with a
      // StatusRuntimeException. Cancelling the future cancels the underlying call.
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getStatusMethod(), getCallOptions()), request);
    }

    /**
     * <pre>
     * Apis for actions
     * Подтверждение проверки возраста
     * </pre>
     */
    public com.google.common.util.concurrent.ListenableFuture<Assistantmethods.AgeVerifyConfirmResponse> ageVerifyConfirm(
        Assistantmethods.AgeVerifyConfirmRequest request) {
      // Future-based unary; listeners attached to the future run when the reply or error arrives.
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getAgeVerifyConfirmMethod(), getCallOptions()), request);
    }

    /**
     * <pre>
     * Подтверждение ошибки веса
     * </pre>
     */
    public com.google.common.util.concurrent.ListenableFuture<Assistantmethods.WeightErrorConfirmResponse> weightErrorConfirm(
        Assistantmethods.WeightErrorConfirmRequest request) {
      // Future-based unary, same pattern as the other calls.
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getWeightErrorConfirmMethod(), getCallOptions()), request);
    }

    /**
     * <pre>
     * Изменение количества
     * </pre>
     */
    public com.google.common.util.concurrent.ListenableFuture<Assistantmethods.ChangeQuantityResponse> changeQuantity(
        Assistantmethods.ChangeQuantityRequest request) {
      // Future-based unary, same pattern as the other calls.
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getChangeQuantityMethod(), getCallOptions()), request);
    }

    /**
     * <pre>
     * Аннулирование одной позиции чека
     * </pre>
     */
    public com.google.common.util.concurrent.ListenableFuture<Assistantmethods.StornoPositionResponse> stornoPosition(
        Assistantmethods.StornoPositionRequest request) {
      // Future-based unary, same pattern as the other calls.
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getStornoPositionMethod(), getCallOptions()), request);
    }

    /**
     * <pre>
     * Аннулирование всего чека
     * </pre>
     */
    public com.google.common.util.concurrent.ListenableFuture<Assistantmethods.StornoAllResponse> stornoAll(
        Assistantmethods.StornoAllRequest request) {
      // Future-based unary, same pattern as the other calls.
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getStornoAllMethod(), getCallOptions()), request);
    }

    /**
     * <pre>
     * Apis for management
     * установить SSL конфиг
     * </pre>
     */
    public com.google.common.util.concurrent.ListenableFuture<Assistantmethods.OverrideSslConfigResponse> overrideSslConfig(
        Assistantmethods.OverrideSslConfigRequest request) {
      // Future-based unary, same pattern as the other calls.
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getOverrideSslConfigMethod(), getCallOptions()), request);
    }

    /**
     * <pre>
     * вернуть SSL конфиг к дефолтному
     * </pre>
     */
    public com.google.common.util.concurrent.ListenableFuture<Assistantmethods.ClearSslConfigResponse> clearSslConfig(
        Assistantmethods.ClearSslConfigRequest request) {
      // Future-based unary, same pattern as the other calls.
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getClearSslConfigMethod(), getCallOptions()), request);
    }

    /**
     * <pre>
     * версия  сервера и клиента
     * </pre>
     */
    public com.google.common.util.concurrent.ListenableFuture<Assistantmethods.InfoResponse> info(
        Assistantmethods.InfoRequest request) {
      // Future-based unary, same pattern as the other calls.
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getInfoMethod(), getCallOptions()), request);
    }

    /**
     * <pre>
     * confirm visual verification
     * </pre>
     */
    public com.google.common.util.concurrent.ListenableFuture<Assistantmethods.VisualVerifyConfirmResponse> visualVerifyConfirm(
        Assistantmethods.VisualVerifyConfirmRequest request) {
      // Future-based unary, same pattern as the other calls.
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getVisualVerifyConfirmMethod(), getCallOptions()), request);
    }

    /**
     * <pre>
     * confirm
     * </pre>
     */
    public com.google.common.util.concurrent.ListenableFuture<Assistantmethods.DiscVerifyConfirmResponse> discVerifyConfirm(
        Assistantmethods.DiscVerifyConfirmRequest request) {
      // Future-based unary, same pattern as the other calls.
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getDiscVerifyConfirmMethod(), getCallOptions()), request);
    }

    /**
     * <pre>
     * confirm
     * </pre>
     */
    public com.google.common.util.concurrent.ListenableFuture<Assistantmethods.CustomerEditVerifyConfirmResponse> customerEditVerifyConfirm(
        Assistantmethods.CustomerEditVerifyConfirmRequest request) {
      // Future-based unary, same pattern as the other calls.
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getCustomerEditVerifyConfirmMethod(), getCallOptions()), request);
    }

    /**
     * <pre>
     * confirm all verifications
     * </pre>
     */
    public com.google.common.util.concurrent.ListenableFuture<Assistantmethods.ConfirmAllVerificationsResponse> confirmAllVerifications(
        Assistantmethods.ConfirmAllVerificationsRequest request) {
      // Future-based unary, same pattern as the other calls.
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getConfirmAllVerificationsMethod(), getCallOptions()), request);
    }

    /**
     * <pre>
     * confirm any error
     * </pre>
     */
    public com.google.common.util.concurrent.ListenableFuture<Assistantmethods.ConfirmErrorMessageResponse> confirmErrorMessage(
        Assistantmethods.ConfirmErrorMessageRequest request) {
      // Future-based unary, same pattern as the other calls.
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getConfirmErrorMessageMethod(), getCallOptions()), request);
    }

    /**
     * <pre>
     * получение данных для заполнения таблицы выдачи сдачи
     * </pre>
     */
    public com.google.common.util.concurrent.ListenableFuture<Assistantmethods.CashListResponse> cashList(
        Assistantmethods.CashListRequest request) {
      // Future-based unary; the last method of this stub.
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getCashListMethod(), getCallOptions()), request);
    }
  }

  /**
   * Dispatch keys used only inside this class, never sent on the wire. Each value, 0 through 15,
   * must be distinct and used once in bindService and once as a case in MethodHandlers.invoke. A
   * duplicate would route two calls to the same interface method.
   */
  private static final int METHODID_EVENTS = 0;
  private static final int METHODID_STATUS = 1;
  private static final int METHODID_AGE_VERIFY_CONFIRM = 2;
  private static final int METHODID_WEIGHT_ERROR_CONFIRM = 3;
  private static final int METHODID_CHANGE_QUANTITY = 4;
  private static final int METHODID_STORNO_POSITION = 5;
  private static final int METHODID_STORNO_ALL = 6;
  private static final int METHODID_OVERRIDE_SSL_CONFIG = 7;
  private static final int METHODID_CLEAR_SSL_CONFIG = 8;
  private static final int METHODID_INFO = 9;
  private static final int METHODID_VISUAL_VERIFY_CONFIRM = 10;
  private static final int METHODID_DISC_VERIFY_CONFIRM = 11;
  private static final int METHODID_CUSTOMER_EDIT_VERIFY_CONFIRM = 12;
  private static final int METHODID_CONFIRM_ALL_VERIFICATIONS = 13;
  private static final int METHODID_CONFIRM_ERROR_MESSAGE = 14;
  /**
   * Highest id. A new call needs the next value, a new case in invoke, and a new addMethod in
   * bindService.
   */
  private static final int METHODID_CASH_LIST = 15;

  /**
   * One adapter instance per registered call. It implements all four server call shapes so that
   * one class can be passed to any ServerCalls factory, while the id picks which AsyncService
   * method actually runs.
   */
  private static final class MethodHandlers<Req, Resp> implements
      io.grpc.stub.ServerCalls.UnaryMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.ServerStreamingMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.ClientStreamingMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.BidiStreamingMethod<Req, Resp> {
    /**
     * The user's implementation. It is shared by all sixteen handlers created in one bindService
     * call, so its methods may run concurrently on different calls.
     */
    private final AsyncService serviceImpl;
    /**
     * Fixed at construction and selects the switch branch in both invoke methods.
     */
    private final int methodId;

    /**
     * Constructed only in bindService, with a service and id pair that must match the descriptor
     * it is registered under.
     */
    MethodHandlers(AsyncService serviceImpl, int methodId) {
      this.serviceImpl = serviceImpl;
      this.methodId = methodId;
    }

    /**
     * Entry point for unary and server-streaming calls: it receives the decoded request and the
     * response observer. The unchecked casts hold because each id is bound to the descriptor whose
     * marshaller produces that request type.
     */
    @java.lang.Override
    @java.lang.SuppressWarnings("unchecked")
    public void invoke(Req request, io.grpc.stub.StreamObserver<Resp> responseObserver) {
      // Example: a request to "assistant.Assistant/changeQuantity" was bound with id 4, so it
      // lands on the METHODID_CHANGE_QUANTITY case and is cast to ChangeQuantityRequest.
      switch (methodId) {
        // Id 0, the only streaming case. The observer may receive many events before completion.
        case METHODID_EVENTS:
          serviceImpl.events((Assistantevents.EventsRequest) request,
              (io.grpc.stub.StreamObserver<Assistantevents.Event>) responseObserver);
          break;
        // Id 1, a unary case; it passes control straight to the implementation's status method.
        case METHODID_STATUS:
          serviceImpl.status((Assistantmethods.StatusRequest) request,
              (io.grpc.stub.StreamObserver<Assistantmethods.StatusResponse>) responseObserver);
          break;
        // Id 2; the cast matches the request marshaller of getAgeVerifyConfirmMethod.
        case METHODID_AGE_VERIFY_CONFIRM:
          serviceImpl.ageVerifyConfirm((Assistantmethods.AgeVerifyConfirmRequest) request,
              (io.grpc.stub.StreamObserver<Assistantmethods.AgeVerifyConfirmResponse>) responseObserver);
          break;
        // Id 3; the cast matches the request marshaller of getWeightErrorConfirmMethod.
        case METHODID_WEIGHT_ERROR_CONFIRM:
          serviceImpl.weightErrorConfirm((Assistantmethods.WeightErrorConfirmRequest) request,
              (io.grpc.stub.StreamObserver<Assistantmethods.WeightErrorConfirmResponse>) responseObserver);
          break;
        // Id 4; the cast matches the request marshaller of getChangeQuantityMethod.
        case METHODID_CHANGE_QUANTITY:
          serviceImpl.changeQuantity((Assistantmethods.ChangeQuantityRequest) request,
              (io.grpc.stub.StreamObserver<Assistantmethods.ChangeQuantityResponse>) responseObserver);
          break;
        // Id 5; the cast matches the request marshaller of getStornoPositionMethod.
        case METHODID_STORNO_POSITION:
          serviceImpl.stornoPosition((Assistantmethods.StornoPositionRequest) request,
              (io.grpc.stub.StreamObserver<Assistantmethods.StornoPositionResponse>) responseObserver);
          break;
        // Id 6; the cast matches the request marshaller of getStornoAllMethod.
        case METHODID_STORNO_ALL:
          serviceImpl.stornoAll((Assistantmethods.StornoAllRequest) request,
              (io.grpc.stub.StreamObserver<Assistantmethods.StornoAllResponse>) responseObserver);
          break;
        // Id 7; the cast matches the request marshaller of getOverrideSslConfigMethod.
        case METHODID_OVERRIDE_SSL_CONFIG:
          serviceImpl.overrideSslConfig((Assistantmethods.OverrideSslConfigRequest) request,
              (io.grpc.stub.StreamObserver<Assistantmethods.OverrideSslConfigResponse>) responseObserver);
          break;
        // Id 8; the cast matches the request marshaller of getClearSslConfigMethod.
        case METHODID_CLEAR_SSL_CONFIG:
          serviceImpl.clearSslConfig((Assistantmethods.ClearSslConfigRequest) request,
              (io.grpc.stub.StreamObserver<Assistantmethods.ClearSslConfigResponse>) responseObserver);
          break;
        // Id 9; the cast matches the request marshaller of getInfoMethod.
        case METHODID_INFO:
          serviceImpl.info((Assistantmethods.InfoRequest) request,
              (io.grpc.stub.StreamObserver<Assistantmethods.InfoResponse>) responseObserver);
          break;
        // Id 10; the cast matches the request marshaller of getVisualVerifyConfirmMethod.
        case METHODID_VISUAL_VERIFY_CONFIRM:
          serviceImpl.visualVerifyConfirm((Assistantmethods.VisualVerifyConfirmRequest) request,
              (io.grpc.stub.StreamObserver<Assistantmethods.VisualVerifyConfirmResponse>) responseObserver);
          break;
        // Id 11; the cast matches the request marshaller of getDiscVerifyConfirmMethod.
        case METHODID_DISC_VERIFY_CONFIRM:
          serviceImpl.discVerifyConfirm((Assistantmethods.DiscVerifyConfirmRequest) request,
              (io.grpc.stub.StreamObserver<Assistantmethods.DiscVerifyConfirmResponse>) responseObserver);
          break;
        // Id 12; the cast matches the request marshaller of getCustomerEditVerifyConfirmMethod.
        case METHODID_CUSTOMER_EDIT_VERIFY_CONFIRM:
          serviceImpl.customerEditVerifyConfirm((Assistantmethods.CustomerEditVerifyConfirmRequest) request,
              (io.grpc.stub.StreamObserver<Assistantmethods.CustomerEditVerifyConfirmResponse>) responseObserver);
          break;
        // Id 13; the cast matches the request marshaller of getConfirmAllVerificationsMethod.
        case METHODID_CONFIRM_ALL_VERIFICATIONS:
          serviceImpl.confirmAllVerifications((Assistantmethods.ConfirmAllVerificationsRequest) request,
              (io.grpc.stub.StreamObserver<Assistantmethods.ConfirmAllVerificationsResponse>) responseObserver);
          break;
        // Id 14; the cast matches the request marshaller of getConfirmErrorMessageMethod.
        case METHODID_CONFIRM_ERROR_MESSAGE:
          serviceImpl.confirmErrorMessage((Assistantmethods.ConfirmErrorMessageRequest) request,
              (io.grpc.stub.StreamObserver<Assistantmethods.ConfirmErrorMessageResponse>) responseObserver);
          break;
        // Id 15; the cast matches the request marshaller of getCashListMethod.
        case METHODID_CASH_LIST:
          serviceImpl.cashList((Assistantmethods.CashListRequest) request,
              (io.grpc.stub.StreamObserver<Assistantmethods.CashListResponse>) responseObserver);
          break;
        // Reached only if a handler were built with an id outside 0 to 15; bindService never does
        // that.
        default:
          throw new AssertionError();
      }
    }

    /**
     * Entry point for client-streaming and bidirectional calls, which must return a request
     * observer. bindService registers neither shape, so this method is not reached for any of the
     * sixteen calls.
     */
    @java.lang.Override
    @java.lang.SuppressWarnings("unchecked")
    public io.grpc.stub.StreamObserver<Req> invoke(
        io.grpc.stub.StreamObserver<Resp> responseObserver) {
      // With no streaming-request calls in the service, every id falls through to the
      // AssertionError.
      switch (methodId) {
        default:
          throw new AssertionError();
      }
    }
  }

  /**
   * Builds the server definition from a service implementation. Each addMethod pairs a cached
   * descriptor with a ServerCalls wrapper of the matching shape: the server-streaming wrapper for
   * events, the unary wrapper for the other fifteen.
   */
  public static final io.grpc.ServerServiceDefinition bindService(AsyncService service) {
    // The builder starts from the full service descriptor. gRPC's build() rejects a definition
    // whose handlers do not cover exactly the methods that descriptor lists, so adding a call
    // means updating getServiceDescriptor and this chain together.
    return io.grpc.ServerServiceDefinition.builder(getServiceDescriptor())
        .addMethod(
          getEventsMethod(),
          io.grpc.stub.ServerCalls.asyncServerStreamingCall(
            new MethodHandlers<
              Assistantevents.EventsRequest,
              Assistantevents.Event>(
                service, METHODID_EVENTS)))
        .addMethod(
          getStatusMethod(),
          io.grpc.stub.ServerCalls.asyncUnaryCall(
            new MethodHandlers<
              Assistantmethods.StatusRequest,
              Assistantmethods.StatusResponse>(
                service, METHODID_STATUS)))
        .addMethod(
          getAgeVerifyConfirmMethod(),
          io.grpc.stub.ServerCalls.asyncUnaryCall(
            new MethodHandlers<
              Assistantmethods.AgeVerifyConfirmRequest,
              Assistantmethods.AgeVerifyConfirmResponse>(
                service, METHODID_AGE_VERIFY_CONFIRM)))
        .addMethod(
          getWeightErrorConfirmMethod(),
          io.grpc.stub.ServerCalls.asyncUnaryCall(
            new MethodHandlers<
              Assistantmethods.WeightErrorConfirmRequest,
              Assistantmethods.WeightErrorConfirmResponse>(
                service, METHODID_WEIGHT_ERROR_CONFIRM)))
        .addMethod(
          getChangeQuantityMethod(),
          io.grpc.stub.ServerCalls.asyncUnaryCall(
            new MethodHandlers<
              Assistantmethods.ChangeQuantityRequest,
              Assistantmethods.ChangeQuantityResponse>(
                service, METHODID_CHANGE_QUANTITY)))
        .addMethod(
          getStornoPositionMethod(),
          io.grpc.stub.ServerCalls.asyncUnaryCall(
            new MethodHandlers<
              Assistantmethods.StornoPositionRequest,
              Assistantmethods.StornoPositionResponse>(
                service, METHODID_STORNO_POSITION)))
        .addMethod(
          getStornoAllMethod(),
          io.grpc.stub.ServerCalls.asyncUnaryCall(
            new MethodHandlers<
              Assistantmethods.StornoAllRequest,
              Assistantmethods.StornoAllResponse>(
                service, METHODID_STORNO_ALL)))
        .addMethod(
          getOverrideSslConfigMethod(),
          io.grpc.stub.ServerCalls.asyncUnaryCall(
            new MethodHandlers<
              Assistantmethods.OverrideSslConfigRequest,
              Assistantmethods.OverrideSslConfigResponse>(
                service, METHODID_OVERRIDE_SSL_CONFIG)))
        .addMethod(
          getClearSslConfigMethod(),
          io.grpc.stub.ServerCalls.asyncUnaryCall(
            new MethodHandlers<
              Assistantmethods.ClearSslConfigRequest,
              Assistantmethods.ClearSslConfigResponse>(
                service, METHODID_CLEAR_SSL_CONFIG)))
        .addMethod(
          getInfoMethod(),
          io.grpc.stub.ServerCalls.asyncUnaryCall(
            new MethodHandlers<
              Assistantmethods.InfoRequest,
              Assistantmethods.InfoResponse>(
                service, METHODID_INFO)))
        .addMethod(
          getVisualVerifyConfirmMethod(),
          io.grpc.stub.ServerCalls.asyncUnaryCall(
            new MethodHandlers<
              Assistantmethods.VisualVerifyConfirmRequest,
              Assistantmethods.VisualVerifyConfirmResponse>(
                service, METHODID_VISUAL_VERIFY_CONFIRM)))
        .addMethod(
          getDiscVerifyConfirmMethod(),
          io.grpc.stub.ServerCalls.asyncUnaryCall(
            new MethodHandlers<
              Assistantmethods.DiscVerifyConfirmRequest,
              Assistantmethods.DiscVerifyConfirmResponse>(
                service, METHODID_DISC_VERIFY_CONFIRM)))
        .addMethod(
          getCustomerEditVerifyConfirmMethod(),
          io.grpc.stub.ServerCalls.asyncUnaryCall(
            new MethodHandlers<
              Assistantmethods.CustomerEditVerifyConfirmRequest,
              Assistantmethods.CustomerEditVerifyConfirmResponse>(
                service, METHODID_CUSTOMER_EDIT_VERIFY_CONFIRM)))
        .addMethod(
          getConfirmAllVerificationsMethod(),
          io.grpc.stub.ServerCalls.asyncUnaryCall(
            new MethodHandlers<
              Assistantmethods.ConfirmAllVerificationsRequest,
              Assistantmethods.ConfirmAllVerificationsResponse>(
                service, METHODID_CONFIRM_ALL_VERIFICATIONS)))
        .addMethod(
          getConfirmErrorMessageMethod(),
          io.grpc.stub.ServerCalls.asyncUnaryCall(
            new MethodHandlers<
              Assistantmethods.ConfirmErrorMessageRequest,
              Assistantmethods.ConfirmErrorMessageResponse>(
                service, METHODID_CONFIRM_ERROR_MESSAGE)))
        .addMethod(
          getCashListMethod(),
          io.grpc.stub.ServerCalls.asyncUnaryCall(
            new MethodHandlers<
              Assistantmethods.CashListRequest,
              Assistantmethods.CashListResponse>(
                service, METHODID_CASH_LIST)))
        .build();
  }

  /**
   * Shared base that locates this service's proto descriptors. Reflection and similar tooling use
   * it to inspect message and service schemas at runtime.
   */
  private static abstract class AssistantBaseDescriptorSupplier
      implements io.grpc.protobuf.ProtoFileDescriptorSupplier, io.grpc.protobuf.ProtoServiceDescriptorSupplier {
    /**
     * Package-private constructor; only the two nested subclasses instantiate it.
     */
    AssistantBaseDescriptorSupplier() {}

    /**
     * Resolves the file descriptor of the proto that declares the service.
     */
    @java.lang.Override
    public com.google.protobuf.Descriptors.FileDescriptor getFileDescriptor() {
      // Assistantapi holds the compiled proto file; every supplier derives its lookups from this
      // one descriptor.
      return Assistantapi.getDescriptor();
    }

    /**
     * Looks the service up by its short name inside that file.
     */
    @java.lang.Override
    public com.google.protobuf.Descriptors.ServiceDescriptor getServiceDescriptor() {
      // The short name "Assistant" is SERVICE_NAME without the package prefix "assistant.".
      return getFileDescriptor().findServiceByName("Assistant");
    }
  }

  /**
   * File-level supplier attached to the ServiceDescriptor as its schema; it adds nothing to the
   * base lookups.
   */
  private static final class AssistantFileDescriptorSupplier
      extends AssistantBaseDescriptorSupplier {
    AssistantFileDescriptorSupplier() {}
  }

  /**
   * Per-method supplier, one created for each descriptor built in the getters. It narrows the
   * service lookup to a single method by name.
   */
  private static final class AssistantMethodDescriptorSupplier
      extends AssistantBaseDescriptorSupplier
      implements io.grpc.protobuf.ProtoMethodDescriptorSupplier {
    /**
     * Bare method name such as "status", without the service prefix.
     */
    private final String methodName;

    /**
     * Only stores the name; no proto lookup happens until getMethodDescriptor is called.
     */
    AssistantMethodDescriptorSupplier(String methodName) {
      this.methodName = methodName;
    }

    /**
     * Resolves the proto method descriptor when asked.
     */
    @java.lang.Override
    public com.google.protobuf.Descriptors.MethodDescriptor getMethodDescriptor() {
      // Chains file, then service, then method lookups. For "cashList", it finds the Assistant
      // service in the Assistantapi file and then the method named cashList.
      return getServiceDescriptor().findMethodByName(methodName);
    }
  }

  /**
   * Cached service descriptor, written at most once under the class lock, like the method
   * descriptors.
   */
  private static volatile io.grpc.ServiceDescriptor serviceDescriptor;

  /**
   * Returns the descriptor that lists all sixteen calls. Both bindService and reflection-style
   * tooling start from it.
   */
  public static io.grpc.ServiceDescriptor getServiceDescriptor() {
    // Reads the volatile field once for the unlocked fast path.
    io.grpc.ServiceDescriptor result = serviceDescriptor;
    // On first use, falls through to the locked build.
    if (result == null) {
      // Same class lock as the method getters. The getters called below re-enter it without
      // blocking, because the current thread already holds it.
      synchronized (AssistantGrpc.class) {
        result = serviceDescriptor;
        // Re-check under the lock so that only one descriptor is ever published.
        if (result == null) {
          // Adds each cached method descriptor in id order. gRPC's ServiceDescriptor checks that
          // every method's full name belongs to SERVICE_NAME and that no name repeats, so a
          // misnamed or duplicated call fails here.
          serviceDescriptor = result = io.grpc.ServiceDescriptor.newBuilder(SERVICE_NAME)
              .setSchemaDescriptor(new AssistantFileDescriptorSupplier())
              .addMethod(getEventsMethod())
              .addMethod(getStatusMethod())
              .addMethod(getAgeVerifyConfirmMethod())
              .addMethod(getWeightErrorConfirmMethod())
              .addMethod(getChangeQuantityMethod())
              .addMethod(getStornoPositionMethod())
              .addMethod(getStornoAllMethod())
              .addMethod(getOverrideSslConfigMethod())
              .addMethod(getClearSslConfigMethod())
              .addMethod(getInfoMethod())
              .addMethod(getVisualVerifyConfirmMethod())
              .addMethod(getDiscVerifyConfirmMethod())
              .addMethod(getCustomerEditVerifyConfirmMethod())
              .addMethod(getConfirmAllVerificationsMethod())
              .addMethod(getConfirmErrorMessageMethod())
              .addMethod(getCashListMethod())
              .build();
        }
      }
    }
    // Returns the single shared instance on every path.
    return result;
  }
}
