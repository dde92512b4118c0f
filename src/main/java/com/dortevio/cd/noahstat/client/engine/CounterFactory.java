/*
 * Supplies Counter instances through newObject, and narrows obtainObject's result to Counter for
 * callers.
 */
package com.dortevio.cd.noahstat.client.engine;

import com.dortevio.cd.noahstat.client.entity.Counter;

public class CounterFactory extends ObjectFactory{

    @Override
    public Object newObject() {
        return new Counter();
    }

    @Override
    public Counter obtainObject(){
        return (Counter)super.obtainObject();
    }
}
