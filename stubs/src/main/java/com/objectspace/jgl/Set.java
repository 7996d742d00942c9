/* Stands in for ObjectSpace JGL (com.objectspace.jgl), outside code: only what this project calls, built on java.util. */
package com.objectspace.jgl;

/**
 * A container of objects without duplicates: add(object) keeps an equal one already held and answers it (null when
 * the object went in).
 */
public interface Set extends Container {
}
