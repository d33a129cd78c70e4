// Stand-in for the Oneway ad SDK's error kinds (mobi.oneway.sdk.OnewaySdkError).
package mobi.oneway.sdk;

public enum OnewaySdkError { INITIALIZE_FAILED, LOAD_ERROR }
