package com.torneno.suiteapi.common;

/**
 * An object whose public clone gives a copy sharing no mutable state with the original.
 */
public interface DeepCloneable {
}
