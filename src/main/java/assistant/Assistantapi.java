/*
 * Holds the protobuf file descriptor for assistantapi.proto and the hooks for registering its
 * extensions. The descriptor is built once, in the static initializer, from the serialized bytes
 * in descriptorData, linked to the descriptors of Assistantevents and Assistantmethods that it
 * depends on. getDescriptor then hands out that single instance. Those two classes must load
 * before this one finishes initializing, and an exception while building the descriptor fails
 * initialization of the whole class.
 */
package assistant;

public final class Assistantapi {
  private Assistantapi() {}

  /**
   * The body is empty because no extensions are registered for this file, so the registry is left
   * unchanged.
   */
  public static void registerAllExtensions(com.google.protobuf.ExtensionRegistryLite registry) {}

  /**
   * ExtensionRegistry extends ExtensionRegistryLite, so the full-registry overload just casts and
   * forwards to the lite one.
   */
  public static void registerAllExtensions(com.google.protobuf.ExtensionRegistry registry) {
    registerAllExtensions(
        (com.google.protobuf.ExtensionRegistryLite) registry);
  }

  public static com.google.protobuf.Descriptors.FileDescriptor
      getDescriptor() {
    return descriptor;
  }
  /**
   * Assigned exactly once, in the static block below, and never reassigned afterwards.
   */
  private static  com.google.protobuf.Descriptors.FileDescriptor
      descriptor;
  static {
    // The string pieces are concatenated into one serialized descriptor; the points where they are
    // split carry no meaning.
    String[] descriptorData = {
      "\n\022assistantapi.proto\022\tassistant\032\025assista" +
      "ntevents.proto\032\026assistantmethods.proto2\241" +
      "\013\n\tAssistant\0228\n\006events\022\030.assistant.Event" +
      "sRequest\032\020.assistant.Event\"\0000\001\022?\n\006statu" +
      "s\022\030.assistant.StatusRequest\032\031.assistant." +
      "StatusResponse\"\000\022]\n\020ageVerifyConfirm\022\"." +
      "assistant.AgeVerifyConfirmRequest\032#.assi" +
      "stant.AgeVerifyConfirmResponse\"\000\022c\n\022weig" +
      "htErrorConfirm\022$.assistant.WeightErrorCo" +
      "nfirmRequest\032%.assistant.WeightErrorConf" +
      "irmResponse\"\000\022W\n\016changeQuantity\022 .assist" +
      "ant.ChangeQuantityRequest\032!.assistant.Ch" +
      "angeQuantityResponse\"\000\022W\n\016stornoPosition" +
      "\022 .assistant.StornoPositionRequest\032!.ass" +
      "istant.StornoPositionResponse\"\000\022H\n\tstorn" +
      "oAll\022\033.assistant.StornoAllRequest\032\034.assi" +
      "stant.StornoAllResponse\"\000\022`\n\021overrideSsl" +
      "Config\022#.assistant.OverrideSslConfigRequ" +
      "est\032$.assistant.OverrideSslConfigRespons" +
      "e\"\000\022W\n\016clearSslConfig\022 .assistant.ClearS" +
      "slConfigRequest\032!.assistant.ClearSslConf" +
      "igResponse\"\000\0229\n\004info\022\026.assistant.InfoReq" +
      "uest\032\027.assistant.InfoResponse\"\000\022f\n\023visua" +
      "lVerifyConfirm\022%.assistant.VisualVerifyC" +
      "onfirmRequest\032&.assistant.VisualVerifyCo" +
      "nfirmResponse\"\000\022`\n\021discVerifyConfirm\022#.a" +
      "ssistant.DiscVerifyConfirmRequest\032$.assi" +
      "stant.DiscVerifyConfirmResponse\"\000\022x\n\031cus" +
      "tomerEditVerifyConfirm\022+.assistant.Custo" +
      "merEditVerifyConfirmRequest\032,.assistant." +
      "CustomerEditVerifyConfirmResponse\"\000\022r\n\027c" +
      "onfirmAllVerifications\022).assistant.Confi" +
      "rmAllVerificationsRequest\032*.assistant.Co" +
      "nfirmAllVerificationsResponse\"\000\022f\n\023confi" +
      "rmErrorMessage\022%.assistant.ConfirmErrorM" +
      "essageRequest\032&.assistant.ConfirmErrorMe" +
      "ssageResponse\"\000\022C\n\010cashList\022\032.assistant" +
      ".CashListRequest\032\033.assistant.CashListRes" +
      "ponseb\006proto3"
    };
    // Each dependency named in the serialized data must be supplied here as an already built
    // descriptor, or building this descriptor fails.
    descriptor = com.google.protobuf.Descriptors.FileDescriptor.internalBuildGeneratedFileFrom(
        descriptorData,
        new com.google.protobuf.Descriptors.FileDescriptor[] {
          assistant.Assistantevents.getDescriptor(),
          assistant.Assistantmethods.getDescriptor(),
        });
    assistant.Assistantevents.getDescriptor();
    assistant.Assistantmethods.getDescriptor();
  }
}
