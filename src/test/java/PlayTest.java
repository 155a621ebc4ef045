import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PlayTest extends GameHarness {
    @Test
    public void roundFromGameMenuEndsOnResults() throws Exception {
        startToTitle();
        startRound();
        playRoundToResults(true);
        int[] stats = (int[]) get(game, "statValues");
        assertEquals(3, stats[0]);
        assertTrue(stats[4] > 0);
    }
}
