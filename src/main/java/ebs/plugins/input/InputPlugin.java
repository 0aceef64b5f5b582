/*
 * Plugin that reports game events to registered listeners and exposes the boards it provides
 * through a BoardSource.
 */
package ebs.plugins.input;

import ebs.plugins.GameEventListener;
import ebs.plugins.Plugin;

import javax.swing.JComponent;

public interface InputPlugin<GUI extends JComponent> extends Plugin<GUI> {  

        void addListener(GameEventListener listener);

        void removeListener(GameEventListener listener);
        
        BoardSource getBoardSource();
}
