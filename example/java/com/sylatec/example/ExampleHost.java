package com.sylatec.example;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the example host under Robolectric, its Android host:
 * {@code mvn -B -q test -Dtest=ExampleHost}. The Application starts with the run; the launcher
 * activity is then created and resumed, and each step prints what it did.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {

    @Test
    public void start() {
        Robolectric.buildActivity(ExampleActivity.class).setup();
    }
}
