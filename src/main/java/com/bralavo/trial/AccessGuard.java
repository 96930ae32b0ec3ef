/*
 * Holds an app's AppInfo and gates actions on it. checkAccess hands that info and CHECK_NAME to
 * TrialChecker.verify, then returns DENIED, whose perform() throws IllegalAccessError. CHECK_NAME,
 * MESSAGE_PREFIX and MESSAGE_FORMAT are built once, at class initialisation, by
 * LongArrayCodec.decode.
 */
package com.bralavo.trial;

public abstract class AccessGuard {

  public final static String CHECK_NAME = LongArrayCodec.decode(new long[]{3449074752148882589L, -3805131400749900952L});

  public final static Action DENIED = new Action() {
    @Override
    public void perform() {
      // MESSAGE_FORMAT is declared further down, but it is read here inside a method body, so it
      // is only read when perform() runs, after class initialisation.
      throw new IllegalAccessError(MESSAGE_FORMAT);
    }
  };

  private final AppInfo info;

  public AccessGuard(AppInfo info) {
    this.info = info;
  }

  public AppInfo getInfo() {
    return info;
  }

  /**
   * If verify returns instead of throwing, the result is DENIED whatever parameters were passed.
   */
  public Action checkAccess(Object... parameters) throws IllegalAccessException {
    TrialChecker.verify(info, null, CHECK_NAME, null);
    return DENIED;
  }

  public final static String MESSAGE_PREFIX = LongArrayCodec.decode(new long[]{-6100150595641305827L, 3242535260737784104L, 2595183909341688020L,
      -4426148306968624614L});

  public final static String MESSAGE_FORMAT = String.format(LongArrayCodec.decode(new long[]{8659855605547542166L, 1005543682429104316L,
      5270437526474884122L, 7453396829644821867L, -1228992982575285452L, 4263794736639936546L,
      -57607343934514244L, -6083555672531784642L, 5312240169272138073L, -3926716674414731999L,
      -2140798838351122407L, -7300926121947264578L, -4745635754600651052L}), LibraryInfo.getPackageName2());
}
