/*
 * Starts the game, checks its first state, then waits up to fifteen seconds for state 17 and
 * checks that the title's three image fields are set.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

public class StartTest extends GameHarness {
    @Test
    public void logoScreensThenTitleWithImages() throws Exception {
        start();
        game.lastTickTime = -1;
        assertEquals(13568890, game.getState());
        waitFor(() -> game.getState() == 17, 15000);
        assertNotNull(get(game, "titleBackground"));
        assertNotNull(get(game, "menuAnim"));
        assertNotNull(get(game, "buttonImages"));
    }
}
