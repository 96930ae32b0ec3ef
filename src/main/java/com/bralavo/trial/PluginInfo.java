package com.bralavo.trial;

/**
 * Supplies fixed AppInfo values. Name and source are decoded from long arrays on every call, the
 * version code is 0, the signature is a fixed string, and hash and token are empty.
 */
public class PluginInfo implements AppInfo {

  @Override
  public String getName() {
    return LongArrayCodec.decode(new long[] { -5428468004021335073L, 5349985499028972060L });
  }

  @Override
  public int getVersionCode() {
    return 0;
  }

  @Override
  public String getSignature() {
    return "2.1.1";
  }

  @Override
  public String getHash() {
    return "";
  }

  @Override
  public String getToken() {
    return "";
  }

  @Override
  public String getSource() {
    return LongArrayCodec.decode(new long[] { -4670774603612520625L, 3415978707885398871L });
  }

}
