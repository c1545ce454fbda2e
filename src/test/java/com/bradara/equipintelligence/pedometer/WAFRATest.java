/*
 * Tests WAFRA's nested classes directly against the application context.
 * DataPreprocessor.processData writes the seed rows, and it must run before a classifier is built
 * for its predictions to have data. The fixed inputs are rows and samples whose neighbours are
 * known, so each assertion pins one classification, the size of k or a formatting rule.
 */
package com.bradara.equipintelligence.pedometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.os.StrictMode;
import android.os.strictmode.SqliteObjectLeakedViolation;
import android.os.strictmode.Violation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The rules the step counting rests on: both kNN classifiers over the seeded data, their k, the
 * closing of their cursors, the empty-data error and the distance and calorie formatting.
 */
@RunWith(RobolectricTestRunner.class)
public class WAFRATest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void classifiersFollowTheirNearestSeededNeighbours() {
        new WAFRA.DataPreprocessor(context).processData();
        WAFRA.WalkStateRecognizerAlgorithm walkState = new WAFRA.WalkStateRecognizerAlgorithm(context);
        WAFRA.CoreAlgorithm core = new WAFRA.CoreAlgorithm(context);

        // Walking and not walking come from the walk-state classifier; backward and forward from
        // CoreAlgorithm, a separate classifier.
        assertEquals(WAFRA.WalkStateRecognizerAlgorithm.CLASS_WALKING, (int) walkState.predict(19.54471f, -2.935932f, 4.7016554f));
        assertEquals(WAFRA.WalkStateRecognizerAlgorithm.CLASS_NOT_WALKING, (int) walkState.predict(0f, 0.5f, 9.5f));
        assertEquals(WAFRA.CoreAlgorithm.CLASS_HAND_BACKWARD, core.predict(new float[]{19.54471f, -2.935932f, 4.7016554f}));
        assertEquals(WAFRA.CoreAlgorithm.CLASS_HAND_FORWARD, core.predict(new float[]{8.186973f, -11.631032f, 1.7669208f}));
    }

    @Test
    public void predictionsCloseTheirCursors() {
        // Synchronized because the listener can be called from the finalizer thread.
        List<Violation> leaks = Collections.synchronizedList(new ArrayList<>());
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects().penaltyListener(Runnable::run, violation -> {
            if (violation instanceof SqliteObjectLeakedViolation) leaks.add(violation);
        }).build());
        new WAFRA.DataPreprocessor(context).processData();
        new WAFRA.WalkStateRecognizerAlgorithm(context).predict(19.54471f, -2.935932f, 4.7016554f);
        new WAFRA.CoreAlgorithm(context).predict(new float[]{19.54471f, -2.935932f, 4.7016554f});
        // An unclosed cursor is reported when the collector finalizes it.
        for (int i = 0; i < 3; i++) {
            System.gc();
            System.runFinalization();
        }
        // Resets the policy so later tests are not affected.
        StrictMode.setVmPolicy(StrictMode.VmPolicy.LAX);
        // Compared as a string so a failure prints the leaked objects.
        assertEquals("[]", leaks.toString());
    }

    /**
     * k is the next odd number at or above half the square root of the row count: 22 rows give
     * sqrt 4.69, half 2.35, so k = 3; 53 rows give sqrt 7.28, half 3.64, so k = 5.
     */
    @Test
    public void kIsHalfTheRootOfTheRowsRaisedToOdd() {
        new WAFRA.DataPreprocessor(context).processData();
        // 22 rows give k = 3: this seeded forward row is outvoted by its two backward neighbours.
        assertEquals(WAFRA.CoreAlgorithm.CLASS_HAND_BACKWARD,
                new WAFRA.CoreAlgorithm(context).predict(new float[]{9.48463f, 0.05267244f, 5.3821654f}));
        // 53 rows give k = 5: with 3 this seeded walking row would stay walking.
        assertEquals(WAFRA.WalkStateRecognizerAlgorithm.CLASS_NOT_WALKING,
                (int) new WAFRA.WalkStateRecognizerAlgorithm(context).predict(5.2181625f, -0.0682475f, 1.9981492f));
    }

    @Test
    public void coreAlgorithmRefusesAnEmptyDatabase() {
        try {
            new WAFRA.CoreAlgorithm(context).predict(new float[]{1f, 2f, 3f});
            fail();
        } catch (NullPointerException expected) {
            assertTrue(expected.getMessage().startsWith("No training trainingData in Database."));
        }
    }

    @Test
    public void distanceAndCaloriesAreStepsTimesTheirFactorToTwoDecimals() {
        WAFRA.Utils utils = new WAFRA.Utils();
        // 1000 steps times 0.69681 gives "696.81"; 1000 times 0.04521 gives "45.21"; zero steps
        // still formats to two decimals.
        assertEquals("696.81", utils.calculateDistanceFromFootsteps(1000));
        assertEquals("45.21", utils.calculateCaloriesFromFootsteps(1000));
        assertEquals("0.00", utils.calculateCaloriesFromFootsteps(0));
    }
}
