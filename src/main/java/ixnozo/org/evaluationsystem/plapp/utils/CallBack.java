package ixnozo.org.evaluationsystem.plapp.utils;

/**
 * Generic two-argument callback, e.g. a label and a request's reply.
 */
public interface CallBack<A, B> {

    void execute(A a, B b);
}
