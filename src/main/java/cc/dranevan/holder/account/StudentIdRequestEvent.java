package cc.dranevan.holder.account;

/**
 * Posted by a physical page that has no student id yet: the physical tab loads the default child
 * and answers with a StudentIdEvent.
 */
public class StudentIdRequestEvent {
}
