/*
 * A checked exception with no members beyond those inherited from Exception.
 */
package com.mirario.shapequest;

public class ResourceException extends Exception {
}
