/*
 * Shows a list of stored board states one at a time so a user can browse them and pick one. Each
 * entry is a Triple of an Integer, a Prefix value and a BoardState; the panel keeps the caller's
 * list and a current index into it. The navigation buttons are bound to the @Action methods, which
 * move the index and call repaint. The overridden repaint then refreshes button enabling, the
 * position counter, the optional move text and the board. A caller reads the chosen entry through
 * getSelection.
 */
package ebs.editor;

import ebs.util.DraughtsUtil;
import ebs.util.Triple;

import java.util.List;

import javax.swing.ActionMap;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SwingConstants;

import org.jdesktop.application.Action;
import org.jdesktop.application.ResourceMap;

import org10x10.dam.game.BoardState;
import org10x10.dam.ui.swing.SwingBoardPanel;

public class ResetGamePanel<Prefix> extends javax.swing.JPanel {

    /**
     * The caller's list itself, not a copy; the panel only reads it.
     */
    final List<Triple<Integer, Prefix, ? extends BoardState>> states;
    /**
     * Position of the shown entry in states; the step methods decrement only above 0 and increment
     * only below size-1.
     */
    int index;
    /**
     * When true, the middle element of the shown Triple appears in italics at the bottom of the
     * board panel.
     */
    boolean showSecondArgument;
    
    /**
     * lastStateIndex is capped at the last entry, and -1 selects the last entry. Example: with 5
     * states, 8 gives 4, while -1 gives min(-1, 4) = -1 and then 4. An empty list leaves index -1.
     * The final repaint needs initComponents to have run, since it fills the labels and the board.
     */
    public ResetGamePanel(String boardId, List<Triple<Integer, Prefix, ? extends BoardState>> states, int lastStateIndex, boolean showSecondArgument) {
        this.states = states;
        this.showSecondArgument = showSecondArgument;
        index = Math.min(lastStateIndex, states.size()-1);
        if (index == -1) {
            index = states.size()-1;
        }
        initComponents();
        boardIdLabel.setText(boardId);
        repaint();
    }
    
    /**
     * Replaces the resource-map default text of the label above the navigation buttons.
     */
    public void setHelp(String txt) {
        helpLabel.setText(txt);
    }

    private void initComponents() {
		previousButton = new JButton();
		nextButton = new JButton();
		boardPanel = new SwingBoardPanel();
		boardIdLabel = new JLabel();
		indexLabel = new JLabel();
		moveLabel = new JLabel();
		helpLabel = new JLabel();
		previousBeginButton = new JButton();
		nextBeginButton = new JButton();

		setBorder(javax.swing.BorderFactory.createEtchedBorder());
		setName("Form"); // NOI18N

		// Each button gets its Action from the framework map for this instance by @Action method
		// name. The setText and tooltip calls after setAction replace the action's own text with
		// resource-map strings.
		ActionMap actionMap = org.jdesktop.application.Application.getInstance(
				ebs.ElectronicBoardServer.class).getContext().getActionMap(
				ResetGamePanel.class, this);
		previousButton.setAction(actionMap.get("gotoPreviousPosition")); // NOI18N

		ResourceMap resourceMap = org.jdesktop.application.Application
				.getInstance(ebs.ElectronicBoardServer.class).getContext()
				.getResourceMap(ResetGamePanel.class);
		previousButton.setText(resourceMap.getString("previousButton.text")); // NOI18N
		previousButton.setToolTipText(resourceMap.getString(
				"previousButton.toolTipText")); // NOI18N
		previousButton.setName("previousButton"); // NOI18N

		nextButton.setAction(actionMap.get("gotoNextPosition")); // NOI18N
		nextButton.setText(resourceMap.getString("nextButton.text")); // NOI18N
		nextButton.setToolTipText(resourceMap.getString("nextButton.toolTipText")); // NOI18N
		nextButton.setName("nextButton"); // NOI18N

		boardPanel.setBorder(javax.swing.BorderFactory
				.createBevelBorder(javax.swing.border.BevelBorder.RAISED));
		boardPanel.setName("boardPanel"); // NOI18N

		boardIdLabel.setHorizontalAlignment(SwingConstants.LEFT);
		boardIdLabel.setText(resourceMap.getString("boardIdLabel.text", new Object[0])); // NOI18N
		boardIdLabel.setName("boardIdLabel"); // NOI18N

		indexLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		indexLabel.setText(resourceMap.getString("indexLabel.text", new Object[0])); // NOI18N
		indexLabel.setName("indexLabel"); // NOI18N

		moveLabel.setHorizontalAlignment(SwingConstants.CENTER);
		moveLabel.setText(resourceMap.getString("moveLabel.text", new Object[0])); // NOI18N
		moveLabel.setName("moveLabel"); // NOI18N

		// The labels sit on the board panel: board id at the top left, position counter at the top
		// right, and move text pinned to the bottom by the stretchable 242 gap.
		GroupLayout boardPanelLayout = new GroupLayout(boardPanel);
		boardPanel.setLayout(boardPanelLayout);
		boardPanelLayout.setHorizontalGroup(boardPanelLayout
				.createParallelGroup(Alignment.LEADING)
				.addGroup(
						Alignment.TRAILING,
						boardPanelLayout
								.createSequentialGroup()
								.addContainerGap()
								.addGroup(
										boardPanelLayout
												.createParallelGroup(
														Alignment.TRAILING)
												.addComponent(moveLabel,
														Alignment.LEADING,
														GroupLayout.DEFAULT_SIZE,
														229, Short.MAX_VALUE)
												.addGroup(
														boardPanelLayout
																.createSequentialGroup()
																.addComponent(
																		boardIdLabel,
																		GroupLayout.PREFERRED_SIZE,
																		118,
																		GroupLayout.PREFERRED_SIZE)
																.addPreferredGap(
																		ComponentPlacement.RELATED)
																.addComponent(
																		indexLabel,
																		GroupLayout.DEFAULT_SIZE,
																		105,
																		Short.MAX_VALUE)))
								.addGap(22, 22, 22)));
		boardPanelLayout
				.setVerticalGroup(boardPanelLayout
						.createParallelGroup(Alignment.LEADING)
						.addGroup(
								boardPanelLayout
										.createSequentialGroup()
										.addGroup(
												boardPanelLayout
														.createParallelGroup(
																Alignment.BASELINE)
														.addComponent(
																boardIdLabel)
														.addComponent(
																indexLabel))
										.addPreferredGap(
												ComponentPlacement.RELATED,
												242, Short.MAX_VALUE)
										.addComponent(moveLabel)));

		helpLabel.setFont(resourceMap.getFont("helpLabel.font")); // NOI18N
		helpLabel.setText(resourceMap.getString("helpLabel.text", new Object[0])); // NOI18N
		helpLabel.setVerticalAlignment(SwingConstants.TOP);
		helpLabel.setName("helpLabel"); // NOI18N

		previousBeginButton.setAction(actionMap.get("gotoPreviousBeginPosition")); // NOI18N
		previousBeginButton
				.setText(resourceMap.getString("previousBeginButton.text", new Object[0])); // NOI18N
		previousBeginButton.setToolTipText(resourceMap.getString(
				"previousBeginButton.toolTipText", new Object[0])); // NOI18N
		previousBeginButton.setName("previousBeginButton"); // NOI18N

		nextBeginButton.setAction(actionMap.get("gotoNextBeginPosition")); // NOI18N
		nextBeginButton.setText(resourceMap.getString("nextBeginButton.text")); // NOI18N
		nextBeginButton.setToolTipText(resourceMap.getString(
				"nextBeginButton.toolTipText", new Object[0])); // NOI18N
		nextBeginButton.setName("nextBeginButton"); // NOI18N

		GroupLayout layout = new GroupLayout(this);
		this.setLayout(layout);
		// The board keeps its preferred width on the left. To its right the help label spans above
		// two button columns, the previous buttons left and the next buttons right.
		layout.setHorizontalGroup(layout
				.createParallelGroup(Alignment.LEADING)
				.addGroup(
						layout.createSequentialGroup()
								.addContainerGap()
								.addComponent(boardPanel,
										GroupLayout.PREFERRED_SIZE,
										GroupLayout.DEFAULT_SIZE,
										GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(ComponentPlacement.RELATED)
								.addGroup(
										layout.createParallelGroup(
												Alignment.TRAILING).addGroup(
												layout.createSequentialGroup()
														.addGroup(
																layout.createParallelGroup(
																		Alignment.LEADING)
																		.addComponent(
																				previousButton,
																				GroupLayout.DEFAULT_SIZE,
																				103,
																				Short.MAX_VALUE)
																		.addComponent(
																				previousBeginButton,
																				GroupLayout.DEFAULT_SIZE,
																				103,
																				Short.MAX_VALUE))
														.addPreferredGap(
																ComponentPlacement.RELATED)
														.addGroup(
																layout.createParallelGroup(
																		Alignment.LEADING)
																		.addComponent(
																				nextButton,
																				GroupLayout.DEFAULT_SIZE,
																				102,
																				Short.MAX_VALUE)
																		.addComponent(
																				nextBeginButton,
																				Alignment.TRAILING,
																				GroupLayout.DEFAULT_SIZE,
																				102,
																				Short.MAX_VALUE)))
										.addComponent(helpLabel,
												GroupLayout.DEFAULT_SIZE,
												211, Short.MAX_VALUE))
								.addContainerGap()));
		// The board takes the full height, while beside it the help label grows above an 18-pixel
		// gap, the previous/next row and then the begin-position row.
		layout.setVerticalGroup(layout
				.createParallelGroup(Alignment.LEADING)
				.addGroup(
						layout.createSequentialGroup()
								.addContainerGap()
								.addGroup(
										layout.createParallelGroup(
												Alignment.LEADING)
												.addComponent(boardPanel,
														GroupLayout.DEFAULT_SIZE,
														GroupLayout.DEFAULT_SIZE,
														Short.MAX_VALUE)
												.addGroup(
														Alignment.TRAILING,
														layout.createSequentialGroup()
																.addComponent(
																		helpLabel,
																		GroupLayout.DEFAULT_SIZE,
																		202,
																		Short.MAX_VALUE)
																.addGap(18, 18,
																		18)
																.addGroup(
																		layout.createParallelGroup(
																				Alignment.BASELINE)
																				.addComponent(
																						previousButton)
																				.addComponent(
																						nextButton))
																.addPreferredGap(
																		ComponentPlacement.RELATED)
																.addGroup(
																		layout.createParallelGroup(
																				Alignment.LEADING)
																				.addComponent(
																						nextBeginButton)
																				.addComponent(
																						previousBeginButton))))
								.addContainerGap()));
	}

    /**
     * Returns the currently shown entry; it needs a non-empty list, since an empty one leaves
     * index at -1.
     */
    public Triple<Integer, Prefix, ? extends BoardState> getSelection() {
        return states.get(index);
    }
    
    /**
     * Hands the state to the board inside the SwingBoardPanel for display.
     */
    void setBoardState(BoardState bs) {
        boardPanel.getBoard().setBoardState(bs);
    }

    /**
     * Rebuilds all shown values from index, so navigation only moves index and calls this. The
     * null checks let it run before initComponents has created the buttons or states is assigned.
     * The begin buttons use the same tests as the single-step ones, whether or not a begin state
     * lies that way.
     */
    @Override
    public void repaint() {
        if (previousButton != null) {
            previousButton.setEnabled(hasPrevious());
        }
        if (nextButton != null) {
            nextButton.setEnabled(hasNext());
        }
        if (previousBeginButton != null) {
            previousBeginButton.setEnabled(hasPrevious());
        }
        if (nextBeginButton != null) {
            nextBeginButton.setEnabled(hasNext());
        }
        // Labels and board change only for an in-range index. Example: index 2 of 10 states shows
        // 3/10. With showSecondArgument false the move label is cleared.
        if (states != null && index >= 0 && index < states.size()) {
            indexLabel.setText(""+(index+1)+"/"+states.size());
            String move = "";
            if(showSecondArgument) {
                move = "<html><i>"+states.get(index).getSecond()+"</i>";
            }
            moveLabel.setText(move);
            setBoardState(states.get(index).getThird());
        }
        super.repaint();
    }
    
    @Action
    public void gotoPreviousPosition() {
        if (hasPrevious()) {
            index--;
            repaint();
        }
    }

    @Action
    public void gotoNextPosition() {
        if (hasNext()) {
            index++;
            repaint();
        }
    }
	
	/**
	 * Steps back at least once, stopping on the first earlier state DraughtsUtil.isBeginState
	 * accepts, or at index 0 when none does. Example: from 5 with a begin state at 2, it visits 4
	 * and 3 and stops on 2. At index 0 it moves nothing but still repaints.
	 */
	@Action
    public void gotoPreviousBeginPosition() {
        boolean found = false;
        BoardState bs;
        
        while(!found && hasPrevious()){
            index--;
            bs=states.get(index).getThird();
            found = DraughtsUtil.isBeginState(bs);
        }   
        repaint();
    }
	
	/**
	 * Mirror of the backward search: stops on the next begin state or at the last index.
	 */
	@Action
    public void gotoNextBeginPosition() {
        boolean found = false;
        BoardState bs;
        
        while(!found && hasNext()){
            index++;
            bs=states.get(index).getThird();
            found = DraughtsUtil.isBeginState(bs);
        }   
        repaint();
    }

    @Action
    public void selectPosition() {
    }

    /**
     * Together with hasNext this bounds index by the list: previous needs index above 0, next
     * needs it below size-1, so a single-state list enables neither.
     */
    public boolean hasPrevious() {
        return index > 0;
    }

    public boolean hasNext() {
        return index < states.size() - 1;
    }
    private JLabel boardIdLabel;
    private SwingBoardPanel boardPanel;
    private JLabel helpLabel;
    private JLabel indexLabel;
    private JLabel moveLabel;
    private JButton nextButton;
	private JButton nextBeginButton;
    private JButton previousButton;
	private JButton previousBeginButton;

}
