package ixnozo.org.evaluationsystem.plapp.utils;

/**
 * Generic two-argument callback, e.g. a request's transition code and its reply.
 */
public interface CallBack<A, B> {

    void execute(A a, B b);
}
