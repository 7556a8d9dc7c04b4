/*
 * Empty JUnit 3 test class: it extends TestCase but declares no test methods.
 */
package test.imix.client.core;

import junit.framework.TestCase;

public class ImixSessionTest  extends TestCase {
}
