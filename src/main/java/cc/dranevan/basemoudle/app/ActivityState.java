package cc.dranevan.basemoudle.app;

/**
 * The constants follow lifecycle order and are emitted through BaseActivity.lifecycleSubject.
 */
public enum ActivityState {

  /** Activity creation. */
  CREATE,
  /** Activity start. */
  START,
  /** Activity resume. */
  RESUME,
  /** Activity pause. */
  PAUSE,
  /** Activity stop. */
  STOP,
  /** Activity destroy. */
  DESTROY
}
