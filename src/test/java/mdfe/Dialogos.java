package mdfe;

import java.awt.Window;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Queue;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.Timer;

/**
 * Test helper: closes the JOptionPane dialogs the classes show, keeps their text, and answers
 * input dialogs from RESPOSTAS.
 */
final class Dialogos {

    /**
     * Synchronized because the timer adds on the event thread while tests read from their own
     * thread.
     */
    static final List<String> MENSAGENS = Collections.synchronizedList(new ArrayList<>());
    static final Queue<String> RESPOSTAS = new ConcurrentLinkedQueue<>();
    /** Panes seen showing once: closed on the next tick, when their dialog has settled. */
    private static final Set<JOptionPane> VISTOS = Collections.newSetFromMap(new WeakHashMap<>());

    static void Iniciar() {
        // A Swing timer fires on the event thread, the thread the panes belong to.
        new Timer(40, e -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog d && d.isShowing() && d.getContentPane().getComponentCount() > 0
                        && d.getContentPane().getComponent(0) instanceof JOptionPane pane && pane.getValue() == JOptionPane.UNINITIALIZED_VALUE
                        && !VISTOS.add(pane)) {
                    MENSAGENS.add(String.valueOf(pane.getMessage()));
                    if (pane.getWantsInput()) {
                        // An empty queue answers null.
                        pane.setInputValue(RESPOSTAS.poll());
                    }
                    // Setting a value closes the dialog. The message is recorded before that.
                    pane.setValue(JOptionPane.OK_OPTION);
                }
            }
        }).start();
    }

    static String Ultima() {
        // Null until a dialog has been seen.
        return MENSAGENS.isEmpty() ? null : MENSAGENS.get(MENSAGENS.size() - 1);
    }
}
