package torlalor;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class TorlaLorAppTest {

    @Test
    void startShowsTheMainWindow() throws Exception {
        TorlaLorView view = TestApp.view();
        assertTrue(TestApp.onEdt(() -> view.getFrame().isShowing()));
        assertTrue(TestApp.onEdt(() -> view.getFrame().getTitle()).contains("** Free Trial **"));
    }
}
