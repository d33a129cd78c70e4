// Stand-in for the Oneway ad SDK's video results (mobi.oneway.sdk.OnewayVideoFinishType).
package mobi.oneway.sdk;

public enum OnewayVideoFinishType { ERROR, SKIPPED, COMPLETED }
