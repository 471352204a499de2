/*
 * Shared constants: four string codes and the integers zero to three, all public static final so
 * any class can read them without an instance.
 */
package cc.dranevan.tools;

public class ToolConstants {

  public final static String TYPE_CODE_ONE = "1";
  public final static String TYPE_CODE_TWO = "2";
  public final static int THREE = 3;
  public final static int TWO = 2;
  public final static int ONE = 1;
  public final static int ZERO = 0;
  public final static String CODE_TWO = "2";
  public final static String CODE_SEVEN = "7";
  public final static String CODE_FOURTEEN = "14";
  public final static String CODE_TWENTY_THREE = "23";
}
