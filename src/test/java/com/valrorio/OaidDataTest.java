/*
 * Checks under Robolectric that OaidData.GetOAID returns an empty string for the test
 * application's context.
 */
package com.valrorio;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OaidDataTest {

    @Test
    public void lookupAnswersAnEmptyOaid() {
        assertEquals("", OaidData.GetOAID(RuntimeEnvironment.getApplication()));
    }
}
