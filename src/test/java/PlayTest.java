import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PlayTest extends GameHarness {
    @Test
    public void roundFromGameMenuEndsOnResultsWithEachBeatGraded() throws Exception {
        startToTitle();
        startRound();
        // One early beat and two on the mark, giving the 1 miss and 2 perfects checked below.
        playRoundToResults(true, 1);
        int[] stats = (int[]) get(game, "statValues");
        // a beat before the grading window is a miss; the others fall on the perfect mark
        assertEquals(1, stats[3]);
        assertEquals(2, stats[0]);
        assertEquals(600, stats[4]);
    }
}
