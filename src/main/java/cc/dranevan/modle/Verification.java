package cc.dranevan.modle;

/**
 * The data of replies that only confirm: no field is read.
 */
public class Verification {
}
