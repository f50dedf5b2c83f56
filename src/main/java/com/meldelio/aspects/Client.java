package com.meldelio.aspects;

import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;

/**
 * Supplies the clientClasses pointcut that MeldelioAspect combines with its own; the package
 * patterns decide which app code gets woven.
 */
@Aspect
public abstract class Client {

    /** Edit list of classes below to reflect client's class composition. */
    @Pointcut("(within(com.brimeria..*) || within(com.lordandtaylor..*))")
    public void clientClasses() {}

}
