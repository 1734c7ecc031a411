/*
 * A single Swing window that holds three tools, each on its own panel: ranked-choice voting,
 * weighted voting with the Banzhaf power index, and a two-person cake setup for a surplus
 * procedure. All three panels share one spot in the content pane, and the menu handlers (or go,
 * reached through ActionInterface) decide which one is visible. On the ranked panel, Vote Analysis
 * validates the chosen ballot table with checkTable and tallies first preferences. It then runs
 * plurality, majority, runoff, pairwise, points-for-preferences and instant runoff in that order;
 * each writes its winner into its own text field and appends an HTML section to the shared msg
 * string, which the Details button shows. The weighted panel asks for each voter's weight and
 * enumerates every coalition to fill two result tables. The surplus panel derives frosting lengths
 * from a cake length and percentages and draws the cake when its pane is clicked.
 */
package voting;

import Utilities.ActionInterface;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ContainerAdapter;
import java.awt.event.ContainerEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

public class VotingWindow extends JFrame implements ActionInterface {

	/**
	 * HTML report of the last vote analysis. processTable resets it to a page header, and each
	 * counting method appends its own section in turn. The Details button displays whatever it
	 * holds, and choosing Ranked-Choice Voting from the menu empties it.
	 */
	String msg = "";
	/**
	 * Graphics taken from the cake scroll pane each time the pane is clicked and used for that one
	 * drawing; every click replaces it.
	 */
	private Graphics g1;
	private Image knife;
	JButton jButtonAddCandidate;
	JButton jButtonAddRanking;
	JButton jButtonDetails;
	JButton jButtonResetTable;
	JButton jButtonVoteAnalysis;
	JButton jButtonWeightsGo;
	JCheckBoxMenuItem jCheckBoxMenuItemFairness;
	/**
	 * Its selected index, 0 to 13, picks which ballot table is shown and analysed. Index 0 is the
	 * placeholder and selects nothing; index 1 is the editable blank table.
	 */
	JComboBox jComboBoxSelectTable;
	/**
	 * Non-modal pop-up that holds jTextPaneMSG and shows msg when Details is pressed.
	 */
	JDialog jDialogMSG;
	JLabel jLabel1;
	JLabel jLabelCakeLength;
	JLabel jLabelInstantRunoff;
	JLabel jLabelMajority;
	JLabel jLabelPairwise;
	JLabel jLabelPersonA;
	JLabel jLabelPersonAcont;
	JLabel jLabelPersonB;
	JLabel jLabelPersonBcont;
	JLabel jLabelPlurality;
	JLabel jLabelPointsForPref;
	JLabel jLabelQuota;
	JLabel jLabelRunoff;
	JLabel jLabelSituation;
	JLabel jLabelSurplusSetup;
	JLabel jLabelVoters;
	JLabel jLabelWeights;
	/**
	 * These layered panes have no layout manager, so every child added to them is placed with
	 * setBounds.
	 */
	JLayeredPane jLayeredPaneCake;
	JLayeredPane jLayeredPaneRankedChoiceVoting;
	JLayeredPane jLayeredPaneWeightedVoting;
	JMenuBar jMenuBar1;
	JMenu jMenuFairDivisionMethods;
	JMenu jMenuFile;
	JMenu jMenuGameTheory;
	JMenuItem jMenuItemAdjustedWinner;
	JMenuItem jMenuItemExit;
	JMenuItem jMenuItemKnastersProc;
	JMenuItem jMenuItemRankedChoiceVoting;
	JMenuItem jMenuItemSurplusProc;
	JMenuItem jMenuItemTPZS;
	JMenuItem jMenuItemWeightedVoting;
	JMenu jMenuVotingMethods;
	/**
	 * The three panels occupy the same area of the content pane; each menu handler shows one of
	 * them and hides the other two.
	 */
	JPanel jPanelRanked;
	JPanel jPanelSurplus;
	JPanel jPanelWeighted;
	JScrollPane jScrollPane1992PresElec;
	JScrollPane jScrollPaneBPIDetails;
	JScrollPane jScrollPaneBanzhafDesc;
	JScrollPane jScrollPaneCake;
	JScrollPane jScrollPaneCakeProps;
	JScrollPane jScrollPaneCandidatesABC;
	JScrollPane jScrollPaneClassPresElec;
	JScrollPane jScrollPaneCoalitions;
	JScrollPane jScrollPaneEnergySources;
	JScrollPane jScrollPaneEnvProtPolicies;
	JScrollPane jScrollPaneFastFood;
	JScrollPane jScrollPaneGeneric;
	JScrollPane jScrollPaneGroupBallGames;
	JScrollPane jScrollPaneInstructions;
	JScrollPane jScrollPaneMSG;
	JScrollPane jScrollPaneNHPrimary;
	JScrollPane jScrollPaneSeniorClassPres;
	JScrollPane jScrollPaneShoeBrands;
	JScrollPane jScrollPaneTask12a;
	JScrollPane jScrollPaneTask12b;
	JPopupMenu.Separator jSeparator1;
	JTable jTable1992PresElec;
	JTable jTableBPIDetails;
	JTable jTableCakeProps;
	JTable jTableCandidatesABC;
	JTable jTableClassPresElec;
	JTable jTableCoalitions;
	JTable jTableEnergySources;
	JTable jTableEnvProtPolicies;
	JTable jTableFastFood;
	JTable jTableGeneric;
	JTable jTableGroupBallGames;
	JTable jTableNHPrimary;
	JTable jTableSeniorClassPres;
	JTable jTableShoeBrands;
	JTable jTableTask12a;
	JTable jTableTask12b;
	JTextArea jTextAreaInstructions;
	JTextField jTextFieldCakeLength;
	JTextField jTextFieldInstantRunoff;
	JTextField jTextFieldMajority;
	JTextField jTextFieldPairwise;
	JTextField jTextFieldPersonA;
	JTextField jTextFieldPersonB;
	JTextField jTextFieldPlurality;
	JTextField jTextFieldPointsForPref;
	JTextField jTextFieldQuota;
	JTextField jTextFieldRunoff;
	JTextField jTextFieldSituation;
	JTextField jTextFieldVoters;
	JTextPane jTextPaneBanzhafDesc;
	JTextPane jTextPaneMSG;

	/**
	 * Builds every component first, because the renderer calls below need the tables that
	 * initComponents creates; showing the window is left to the caller.
	 */
	public VotingWindow() {
		initComponents();

		// one renderer shared by all of the ranked-choice tables
		TableCellRenderer renderer = new FinalRowRenderer();
		// The default renderer is stored on the JTable, not on its model, so it stays in place
		// when the Reset button swaps in a new model.
		jTableGeneric.setDefaultRenderer(Object.class, renderer);
		jTableFastFood.setDefaultRenderer(Object.class, renderer);
		jTableShoeBrands.setDefaultRenderer(Object.class, renderer);
		jTableSeniorClassPres.setDefaultRenderer(Object.class, renderer);
		jTable1992PresElec.setDefaultRenderer(Object.class, renderer);
		jTableCandidatesABC.setDefaultRenderer(Object.class, renderer);
		jTableClassPresElec.setDefaultRenderer(Object.class, renderer);
		jTableGroupBallGames.setDefaultRenderer(Object.class, renderer);
		jTableNHPrimary.setDefaultRenderer(Object.class, renderer);
		jTableEnergySources.setDefaultRenderer(Object.class, renderer);
		jTableEnvProtPolicies.setDefaultRenderer(Object.class, renderer);
		jTableTask12a.setDefaultRenderer(Object.class, renderer);
		jTableTask12b.setDefaultRenderer(Object.class, renderer);
	}

	// checks to see if string is parsable to an int
	public boolean isParsableToInt(String s) {
		// Integer.parseInt accepts only an optional sign followed by decimal digits, so blanks,
		// spaces, decimals and values beyond the int range all give false. A null string also
		// gives false, because parseInt reports it as a NumberFormatException.
		try {
			Integer.parseInt(s);
			return true;
		} catch (NumberFormatException nfe) {
			return false;
		}
	}

	// checks to see if string is parsable to a float
	public boolean isParsableToFloat(String s) {
		// Float.parseFloat trims surrounding whitespace and also accepts forms such as "1e3",
		// "NaN" and "Infinity", so all of these count as parsable here.
		try {
			Float.parseFloat(s);
			return true;
		} catch (NumberFormatException nfe) {
			return false;
		}
	}

	// method initializes all of the components
	private void initComponents() {
		// Every component is created before any is configured, so the listener and layout code
		// below can refer to any field.
		jDialogMSG = new JDialog();
		jScrollPaneMSG = new JScrollPane();
		jTextPaneMSG = new JTextPane();
		jPanelRanked = new JPanel();
		jLayeredPaneRankedChoiceVoting = new JLayeredPane();

		// this is the drop-down to select which table to load
		jComboBoxSelectTable = new JComboBox<String>();
		jScrollPaneGeneric = new JScrollPane();
		jTableGeneric = new JTable();
		jScrollPaneFastFood = new JScrollPane();
		jTableFastFood = new JTable();
		jScrollPaneShoeBrands = new JScrollPane();
		jTableShoeBrands = new JTable();
		jScrollPaneSeniorClassPres = new JScrollPane();
		jTableSeniorClassPres = new JTable();
		jScrollPane1992PresElec = new JScrollPane();
		jTable1992PresElec = new JTable();
		jScrollPaneCandidatesABC = new JScrollPane();
		jTableCandidatesABC = new JTable();
		jScrollPaneClassPresElec = new JScrollPane();
		jTableClassPresElec = new JTable();
		jScrollPaneGroupBallGames = new JScrollPane();
		jTableGroupBallGames = new JTable();
		jScrollPaneNHPrimary = new JScrollPane();
		jTableNHPrimary = new JTable();
		jScrollPaneEnergySources = new JScrollPane();
		jTableEnergySources = new JTable();
		jScrollPaneEnvProtPolicies = new JScrollPane();
		jTableEnvProtPolicies = new JTable();
		jScrollPaneTask12a = new JScrollPane();
		jTableTask12a = new JTable();
		jScrollPaneTask12b = new JScrollPane();
		jTableTask12b = new JTable();
		jLabelInstantRunoff = new JLabel();
		jTextFieldInstantRunoff = new JTextField();
		jLabelPointsForPref = new JLabel();
		jTextFieldPointsForPref = new JTextField();
		jLabelPairwise = new JLabel();
		jTextFieldPairwise = new JTextField();
		jLabelRunoff = new JLabel();
		jTextFieldRunoff = new JTextField();
		jLabelMajority = new JLabel();
		jTextFieldMajority = new JTextField();
		jLabelPlurality = new JLabel();
		jTextFieldPlurality = new JTextField();
		jButtonVoteAnalysis = new JButton();
		jButtonDetails = new JButton();
		jButtonAddCandidate = new JButton();
		jButtonAddRanking = new JButton();
		jButtonResetTable = new JButton();
		jPanelWeighted = new JPanel();
		jLayeredPaneWeightedVoting = new JLayeredPane();
		jScrollPaneBanzhafDesc = new JScrollPane();
		jTextPaneBanzhafDesc = new JTextPane();
		jLabelQuota = new JLabel();
		jTextFieldQuota = new JTextField();
		jLabelVoters = new JLabel();
		jTextFieldVoters = new JTextField();
		jLabelWeights = new JLabel();
		jButtonWeightsGo = new JButton();
		jLabelSituation = new JLabel();
		jTextFieldSituation = new JTextField();
		jScrollPaneCoalitions = new JScrollPane();
		jTableCoalitions = new JTable();
		jScrollPaneBPIDetails = new JScrollPane();
		jTableBPIDetails = new JTable();
		jPanelSurplus = new JPanel();
		jLabelSurplusSetup = new JLabel();
		jLabelCakeLength = new JLabel();
		jTextFieldCakeLength = new JTextField();
		jScrollPaneCakeProps = new JScrollPane();
		jTableCakeProps = new JTable();
		jLayeredPaneCake = new JLayeredPane();
		jScrollPaneCake = new JScrollPane();
		jLabelPersonA = new JLabel();
		jLabelPersonAcont = new JLabel();
		jTextFieldPersonA = new JTextField();
		jLabelPersonB = new JLabel();
		jLabelPersonBcont = new JLabel();
		jTextFieldPersonB = new JTextField();
		jScrollPaneInstructions = new JScrollPane();
		jTextAreaInstructions = new JTextArea();
		jLabel1 = new JLabel();
		jMenuBar1 = new JMenuBar();
		jMenuFile = new JMenu();
		jMenuItemExit = new JMenuItem();
		jMenuVotingMethods = new JMenu();
		jMenuItemRankedChoiceVoting = new JMenuItem();
		jMenuItemWeightedVoting = new JMenuItem();
		jMenuFairDivisionMethods = new JMenu();
		jMenuItemSurplusProc = new JMenuItem();
		jMenuItemKnastersProc = new JMenuItem();
		jMenuItemAdjustedWinner = new JMenuItem();
		jSeparator1 = new JPopupMenu.Separator();
		jCheckBoxMenuItemFairness = new JCheckBoxMenuItem();
		jMenuGameTheory = new JMenu();
		jMenuItemTPZS = new JMenuItem();

		// Details dialog geometry: a fixed position and a 600 by 600 size. Its only content is the
		// message pane inside a scroll pane that fills the dialog.
		jDialogMSG.setLocation(new Point(50, 72));
		jDialogMSG.setSize(new Dimension(600, 600));

		jTextPaneMSG.setBackground(new Color(255, 255, 204));
		jTextPaneMSG.setMinimumSize(new Dimension(600, 400));
		jScrollPaneMSG.setViewportView(jTextPaneMSG);

		GroupLayout jDialogMSGLayout = new GroupLayout(
				jDialogMSG.getContentPane());
		jDialogMSG.getContentPane().setLayout(jDialogMSGLayout);
		jDialogMSGLayout
				.setHorizontalGroup(jDialogMSGLayout
						.createParallelGroup(GroupLayout.LEADING)
						.add(jScrollPaneMSG, GroupLayout.DEFAULT_SIZE, 600,
								Short.MAX_VALUE));
		jDialogMSGLayout
				.setVerticalGroup(jDialogMSGLayout
						.createParallelGroup(GroupLayout.LEADING)
						.add(jScrollPaneMSG, GroupLayout.DEFAULT_SIZE, 600,
								Short.MAX_VALUE));

		// The frame keeps one fixed size. pack at the end of this method computes that size from
		// the layouts, and the minimum keeps it at least 600 by 600.
		setMinimumSize(new Dimension(600, 600));
		setResizable(false);

		jPanelRanked.setPreferredSize(new Dimension(600, 600));
		// Adding any component to this panel hides it. The Ranked-Choice Voting menu handler is
		// what makes it visible.
		jPanelRanked.addContainerListener(new ContainerAdapter() {
			@Override
			public void componentAdded(ContainerEvent evt) {
				jPanelRankedComponentAdded(evt);
			}
		});

		// adds items to the drop-down selecting the table to load
		jComboBoxSelectTable
				.setModel(new DefaultComboBoxModel<String>(new String[] {
						"---select a table---",
						"(blank table)",
						"Fast Food Restaurants",
						"Athletic Shoe Brands",
						"Senior Class President Election",
						"1992 Presidential Election",
						"Candidates A, B, and C",
						"Class President Election",
						"Group Ball Games",
						"New Hampshire Primary",
						"Energy Sources",
						"Environmental Protection Policies",
						"Task 13 Part a Table I",
						"Task 13 Part a Table II" }));
		// adds listener to the drop-down to load tables
		jComboBoxSelectTable.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				jComboBoxSelectTableActionPerformed(evt);
			}
		});
		// The combo box and every table scroll pane are placed by absolute bounds. The tables all
		// start at y = 40, below the 27-pixel-high combo box, and overlap one another, so only
		// visibility decides which one is seen. The order of the combo entries fixes the indices
		// used by both switch statements later in this class, so adding or reordering an entry
		// means updating both.
		jComboBoxSelectTable.setBounds(0, 0, 220, 27);
		// adds the drop-down to the ranked voting window
		jLayeredPaneRankedChoiceVoting.add(jComboBoxSelectTable,
				JLayeredPane.DEFAULT_LAYER);

		// the blank table created in the drop-down selection
		jTableGeneric.setBackground(new Color(204, 255, 204));
		// The blank table starts with two candidate rows and two ranking columns. Its last row,
		// labelled Number of Voters, must stay last, because every counting method reads voter
		// counts from the final row. Unlike the sample tables, its plain DefaultTableModel lets
		// every cell be edited, the name column included.
		jTableGeneric.setFont(new Font("Arial", 0, 10));
		jTableGeneric.setModel(new DefaultTableModel(new Object[][] {
				{ null, null, null }, { null, null, null },
				{ "Number of Voters", null, null } }, new String[] { "",
				"Ranking 1", "Ranking 2" }));
		// With auto-resize off, each column keeps its own width as Add Ranking appends columns,
		// and the scroll pane scrolls sideways instead of squeezing them.
		jTableGeneric.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		jTableGeneric.setRowSelectionAllowed(false);
		jTableGeneric.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		jTableGeneric.setShowGrid(true);
		jScrollPaneGeneric.setViewportView(jTableGeneric);
		jScrollPaneGeneric.setBounds(0, 40, 560, 250);
		jLayeredPaneRankedChoiceVoting.add(jScrollPaneGeneric,
				JLayeredPane.DEFAULT_LAYER);

		// the Fast Food example table
		jTableFastFood.setBackground(new Color(204, 255, 204));
		// Each sample table has one row of ranks per candidate (1 is most preferred) and one
		// column per distinct ballot, with a last row giving how many voters cast that ballot.
		// Here the first preferences come to KFC 6 + 4 = 10, McDonald's 6 + 5 = 11 and SUBWAY 7 +
		// 5 = 12, out of 33 voters.
		jTableFastFood.setFont(new Font("Arial", 0, 10));
		jTableFastFood
				.setModel(new DefaultTableModel(new Object[][] {
						{ "KFC", "1", "1", "2", "2", "3", "3" },
						{ "McDonald's", "2", "3", "1", "3", "1", "2" },
						{ "SUBWAY", "3", "2", "3", "1", "2", "1" },
						{ "Number of Voters", "6", "4", "6", "7", "5", "5" } },
						new String[] { "", "Ranking 1", "Ranking 2",
								"Ranking 3", "Ranking 4", "Ranking 5",
								"Ranking 6" }) {
					// Only column 0, the candidate names, is locked; ranks and voter counts stay
					// editable. The array length must equal the column count, because
					// isCellEditable indexes it by column.
					boolean[] canEdit = new boolean[] { false, true, true,
							true, true, true, true };

					@Override
					public boolean isCellEditable(int rowIndex, int columnIndex) {
						return canEdit[columnIndex];
					}
				});
		jTableFastFood.setRowSelectionAllowed(false);
		jTableFastFood.setShowGrid(true);
		jScrollPaneFastFood.setViewportView(jTableFastFood);
		jScrollPaneFastFood.setBounds(0, 40, 560, 85);
		jLayeredPaneRankedChoiceVoting.add(jScrollPaneFastFood,
				JLayeredPane.DEFAULT_LAYER);

		// the Shoe Brands example table
		jTableShoeBrands.setBackground(new Color(204, 255, 204));
		// First preferences here are Adidas 4 + 6 = 10, Nike 7 and Reebok 8, out of 25 voters.
		jTableShoeBrands.setFont(new Font("Arial", 0, 10));
		jTableShoeBrands
				.setModel(new DefaultTableModel(new Object[][] {
						{ "Adidas", "1", "1", "3", "3" },
						{ "Nike", "3", "2", "1", "2" },
						{ "Reebok", "2", "3", "2", "1" },
						{ "Number of Voters", "4", "6", "7", "8" } }, new String[] {
						"", "Ranking 1", "Ranking 2", "Ranking 3", "Ranking 4" }) {
					boolean[] canEdit = new boolean[] { false, true, true,
							true, true };

					@Override
					public boolean isCellEditable(int rowIndex, int columnIndex) {
						return canEdit[columnIndex];
					}
				});
		jTableShoeBrands.setRowSelectionAllowed(false);
		jTableShoeBrands.setShowGrid(true);
		jScrollPaneShoeBrands.setViewportView(jTableShoeBrands);
		jScrollPaneShoeBrands.setBounds(0, 40, 560, 90);
		jLayeredPaneRankedChoiceVoting.add(jScrollPaneShoeBrands,
				JLayeredPane.DEFAULT_LAYER);

		// the Senior Class President example table
		jTableSeniorClassPres.setBackground(new Color(204, 255, 204));
		// First preferences: Charnell 36, Amarjit 24, Lamar 20, Rodene 18 and Richard 8 + 4 = 12,
		// out of 110 voters.
		jTableSeniorClassPres.setFont(new Font("Arial", 0, 10));
		jTableSeniorClassPres
				.setModel(new DefaultTableModel(new Object[][] {
						{ "Charnell", "1", "5", "5", "5", "5", "5" },
						{ "Amarjit", "5", "1", "2", "4", "2", "4" },
						{ "Lamar", "4", "4", "1", "2", "4", "2" },
						{ "Rodene", "2", "3", "4", "1", "3", "3" },
						{ "Richard", "3", "2", "3", "3", "1", "1" },
						{ "Number of Voters", "36", "24", "20", "18", "8", "4" } },
						new String[] { "", "Ranking 1", "Ranking 2",
								"Ranking 3", "Ranking 4", "Ranking 5",
								"Ranking 6" }) {
					boolean[] canEdit = new boolean[] { false, true, true,
							true, true, true, true };

					@Override
					public boolean isCellEditable(int rowIndex, int columnIndex) {
						return canEdit[columnIndex];
					}
				});
		jTableSeniorClassPres.setRowSelectionAllowed(false);
		jTableSeniorClassPres.setShowGrid(true);
		jScrollPaneSeniorClassPres.setViewportView(jTableSeniorClassPres);
		jScrollPaneSeniorClassPres.setBounds(0, 40, 560, 120);
		jLayeredPaneRankedChoiceVoting.add(jScrollPaneSeniorClassPres,
				JLayeredPane.DEFAULT_LAYER);

		// the 1992 Presidential Election example table
		jTable1992PresElec.setBackground(new Color(204, 255, 204));
		// Only Ranking 1 holds ranks; the other three ranking columns are null. processTable
		// therefore stops at checkTable's fill-out warning until the user completes them.
		jTable1992PresElec.setFont(new Font("Arial", 0, 10));
		jTable1992PresElec
				.setModel(new DefaultTableModel(new Object[][] {
						{ "Clinton", "1", null, null, null },
						{ "Bush", "3", null, null, null },
						{ "Perot", "2", null, null, null },
						{ "Number of Voters", "43728375", "38167416",
								"9618623", "9618623" } }, new String[] { "",
						"Ranking 1", "Ranking 2", "Ranking 3", "Ranking 4" }) {
					boolean[] canEdit = new boolean[] { false, true, true,
							true, true };

					@Override
					public boolean isCellEditable(int rowIndex, int columnIndex) {
						return canEdit[columnIndex];
					}
				});
		jTable1992PresElec.setRowSelectionAllowed(false);
		jTable1992PresElec.setShowGrid(true);
		jScrollPane1992PresElec.setViewportView(jTable1992PresElec);
		jScrollPane1992PresElec.setBounds(0, 40, 560, 90);
		jLayeredPaneRankedChoiceVoting.add(jScrollPane1992PresElec,
				JLayeredPane.DEFAULT_LAYER);

		// the Candidates A, B, and C example table
		jTableCandidatesABC.setBackground(new Color(204, 255, 204));
		// A and B both have 12 first preferences and C has 10. Plurality reports the later of the
		// tied rows, B, and with 34 voters no one reaches the 17 needed for a majority.
		jTableCandidatesABC.setFont(new Font("Arial", 0, 10));
		jTableCandidatesABC
				.setModel(new DefaultTableModel(new Object[][] {
						{ "Candidate A", "1", "2", "3", "2" },
						{ "Candidate B", "2", "3", "1", "1" },
						{ "Candidate C", "3", "1", "2", "3" },
						{ "Number of Voters", "12", "10", "8", "4" } },
						new String[] { "", "Ranking 1", "Ranking 2",
								"Ranking 3", "Ranking 4" }) {
					boolean[] canEdit = new boolean[] { false, true, true,
							true, true };

					@Override
					public boolean isCellEditable(int rowIndex, int columnIndex) {
						return canEdit[columnIndex];
					}
				});
		jTableCandidatesABC.setRowSelectionAllowed(false);
		jTableCandidatesABC.setShowGrid(true);
		jScrollPaneCandidatesABC.setViewportView(jTableCandidatesABC);
		jScrollPaneCandidatesABC.setBounds(0, 40, 560, 90);
		jLayeredPaneRankedChoiceVoting.add(jScrollPaneCandidatesABC,
				JLayeredPane.DEFAULT_LAYER);

		// the Class President Election example table
		jTableClassPresElec.setBackground(new Color(204, 255, 204));
		// First preferences: Jill 45 + 27 = 72, Sammi 45, Amir 36 and Orlando 0. Jill falls short
		// of a majority, which needs more than 76.5 of the 153 voters.
		jTableClassPresElec.setFont(new Font("Arial", 0, 10));
		jTableClassPresElec
				.setModel(new DefaultTableModel(new Object[][] {
						{ "Jill", "1", "1", "4", "4" },
						{ "Sammi", "4", "3", "1", "3" },
						{ "Amir", "3", "4", "2", "1" },
						{ "Orlando", "2", "2", "3", "2" },
						{ "Number of Voters", "45", "27", "45", "36" } },
						new String[] { "", "Ranking 1", "Ranking 2",
								"Ranking 3", "Ranking 4" }) {
					boolean[] canEdit = new boolean[] { false, true, true,
							true, true };

					@Override
					public boolean isCellEditable(int rowIndex, int columnIndex) {
						return canEdit[columnIndex];
					}
				});
		jTableClassPresElec.setRowSelectionAllowed(false);
		jTableClassPresElec.setShowGrid(true);
		jScrollPaneClassPresElec.setViewportView(jTableClassPresElec);
		jScrollPaneClassPresElec.setBounds(0, 40, 560, 100);
		jLayeredPaneRankedChoiceVoting.add(jScrollPaneClassPresElec,
				JLayeredPane.DEFAULT_LAYER);

		// the Group Ball Games example table
		jTableGroupBallGames.setBackground(new Color(204, 255, 204));
		// First preferences: Baseball 18, Soccer 16, Basketball 3, and 0 for the last two. With 37
		// voters none passes 18.5.
		jTableGroupBallGames.setFont(new Font("Arial", 0, 10));
		jTableGroupBallGames
				.setModel(new DefaultTableModel(new Object[][] {
						{ "Baseball", "1", "5", "5" },
						{ "Soccer", "2", "1", "2" },
						{ "Basketball", "3", "4", "1" },
						{ "Football", "4", "3", "4" },
						{ "Volleyball", "5", "2", "3" },
						{ "Number of Voters", "18", "16", "3" } }, new String[] {
						"", "Ranking 1", "Ranking 2", "Ranking 3" }) {
					boolean[] canEdit = new boolean[] { false, true, true,
							true };

					@Override
					public boolean isCellEditable(int rowIndex, int columnIndex) {
						return canEdit[columnIndex];
					}
				});
		jTableGroupBallGames.setRowSelectionAllowed(false);
		jTableGroupBallGames.setShowGrid(true);
		jScrollPaneGroupBallGames.setViewportView(jTableGroupBallGames);
		jScrollPaneGroupBallGames.setBounds(0, 40, 560, 120);
		jLayeredPaneRankedChoiceVoting.add(jScrollPaneGroupBallGames,
				JLayeredPane.DEFAULT_LAYER);

		// the New Hampshire Primary example table
		jTableNHPrimary.setBackground(new Color(204, 255, 204));
		// Voter counts are large but stay far inside int range: the first preferences are Buchanan
		// 56923, Dole 27407 + 27407 = 54814 and Alexander 47214, for 158951 voters in all.
		jTableNHPrimary.setFont(new Font("Arial", 0, 10));
		jTableNHPrimary.setModel(new DefaultTableModel(new Object[][] {
				{ "Buchanan", "1", "3", "2", "3" },
				{ "Dole", "2", "1", "1", "2" },
				{ "Alexander", "3", "2", "3", "1" },
				{ "Number of Voters", "56923", "27407", "27407", "47214" } },
				new String[] { "", "Ranking 1", "Ranking 2", "Ranking 3",
						"Ranking 4" }) {
			boolean[] canEdit = new boolean[] { false, true, true, true, true };

			@Override
			public boolean isCellEditable(int rowIndex, int columnIndex) {
				return canEdit[columnIndex];
			}
		});
		jTableNHPrimary.setRowSelectionAllowed(false);
		jTableNHPrimary.setShowGrid(true);
		jScrollPaneNHPrimary.setViewportView(jTableNHPrimary);
		jScrollPaneNHPrimary.setBounds(0, 40, 560, 85);
		jLayeredPaneRankedChoiceVoting.add(jScrollPaneNHPrimary,
				JLayeredPane.DEFAULT_LAYER);

		// the Energy Sources example table
		jTableEnergySources.setBackground(new Color(204, 255, 204));
		// First preferences: Oil 37, Coal 32, Solar 30 and Nuclear 21 + 7 = 28, out of 127 voters.
		jTableEnergySources.setFont(new Font("Arial", 0, 10));
		jTableEnergySources
				.setModel(new DefaultTableModel(new Object[][] {
						{ "Oil", "1", "4", "4", "4", "2" },
						{ "Solar", "2", "3", "1", "2", "3" },
						{ "Coal", "3", "1", "3", "3", "4" },
						{ "Nuclear", "4", "2", "2", "1", "1" },
						{ "Number of Voters", "37", "32", "30", "21", "7" } },
						new String[] { "", "Ranking 1", "Ranking 2",
								"Ranking 3", "Ranking 4", "Ranking 5" }) {
					boolean[] canEdit = new boolean[] { false, true, true,
							true, true, true };

					@Override
					public boolean isCellEditable(int rowIndex, int columnIndex) {
						return canEdit[columnIndex];
					}
				});
		jTableEnergySources.setRowSelectionAllowed(false);
		jTableEnergySources.setShowGrid(true);
		jScrollPaneEnergySources.setViewportView(jTableEnergySources);
		jScrollPaneEnergySources.setBounds(0, 40, 560, 100);
		jLayeredPaneRankedChoiceVoting.add(jScrollPaneEnergySources,
				JLayeredPane.DEFAULT_LAYER);

		// the Environmental Protection example table
		jTableEnvProtPolicies.setBackground(new Color(204, 255, 204));
		// First preferences: Carpool 35 + 29 = 64, Recycle 56, Conserve Electricity 48 and Plant
		// Trees 41, out of 209 voters.
		jTableEnvProtPolicies.setFont(new Font("Arial", 0, 10));
		jTableEnvProtPolicies
				.setModel(new DefaultTableModel(new Object[][] {
						{ "Recycle", "1", "4", "4", "4", "2" },
						{ "Plant Trees", "2", "3", "1", "2", "3" },
						{ "Conserve Electricity", "3", "1", "3", "3", "4" },
						{ "Carpool", "4", "2", "2", "1", "1" },
						{ "Number of Voters", "56", "48", "41", "35", "29" } },
						new String[] { "", "Ranking 1", "Ranking 2",
								"Ranking 3", "Ranking 4", "Ranking 5" }) {
					boolean[] canEdit = new boolean[] { false, true, true,
							true, true, true };

					@Override
					public boolean isCellEditable(int rowIndex, int columnIndex) {
						return canEdit[columnIndex];
					}
				});
		jTableEnvProtPolicies.setRowSelectionAllowed(false);
		jTableEnvProtPolicies.setShowGrid(true);
		jScrollPaneEnvProtPolicies.setViewportView(jTableEnvProtPolicies);
		jScrollPaneEnvProtPolicies.setBounds(0, 40, 560, 100);
		jLayeredPaneRankedChoiceVoting.add(jScrollPaneEnvProtPolicies,
				JLayeredPane.DEFAULT_LAYER);

		// the Task 13 Table I
		jTableTask12a.setBackground(new Color(204, 255, 204));
		// A and C tie on 8 first preferences and B has 6, so plurality reports C, the later tied
		// row.
		jTableTask12a.setFont(new Font("Arial", 0, 10));
		jTableTask12a
				.setModel(new DefaultTableModel(new Object[][] {
						{ "Candidate A", "1", "3", "3", "2" },
						{ "Candidate B", "3", "1", "2", "3" },
						{ "Candidate C", "2", "2", "1", "1" },
						{ "Number of Voters", "8", "6", "4", "4" } },
						new String[] { "", "Ranking 1", "Ranking 2",
								"Ranking 3", "Ranking 4" }) {
					boolean[] canEdit = new boolean[] { false, true, true,
							true, true };

					@Override
					public boolean isCellEditable(int rowIndex, int columnIndex) {
						return canEdit[columnIndex];
					}
				});
		jTableTask12a.setRowSelectionAllowed(false);
		jTableTask12a.setShowGrid(true);
		jScrollPaneTask12a.setViewportView(jTableTask12a);
		jScrollPaneTask12a.setBounds(0, 40, 560, 90);
		jLayeredPaneRankedChoiceVoting.add(jScrollPaneTask12a,
				JLayeredPane.DEFAULT_LAYER);

		// the Task 13 Table II
		jTableTask12b.setBackground(new Color(204, 255, 204));
		// First preferences: A 8, B 6 and C 4. With 18 voters none passes the majority mark of 9.
		jTableTask12b.setFont(new Font("Arial", 0, 10));
		jTableTask12b.setModel(new DefaultTableModel(new Object[][] {
				{ "Candidate A", "1", "2", "3" },
				{ "Candidate B", "3", "1", "2" },
				{ "Candidate C", "2", "3", "1" },
				{ "Number of Voters", "8", "6", "4" } }, new String[] { "",
				"Ranking 1", "Ranking 2", "Ranking 3" }) {
			boolean[] canEdit = new boolean[] { false, true, true, true };

			@Override
			public boolean isCellEditable(int rowIndex, int columnIndex) {
				return canEdit[columnIndex];
			}
		});
		jTableTask12b.setRowSelectionAllowed(false);
		jTableTask12b.setShowGrid(true);
		jScrollPaneTask12b.setViewportView(jTableTask12b);
		jScrollPaneTask12b.setBounds(0, 40, 560, 90);
		jLayeredPaneRankedChoiceVoting.add(jScrollPaneTask12b,
				JLayeredPane.DEFAULT_LAYER);

		// all of the labels and ancillary buttons
		jLabelInstantRunoff.setText("Instant runoff (IRV) winner:");
		jLabelPointsForPref.setText("Points-for-preferences winner:");
		jLabelPairwise.setText("Pairwise-comparison winner:");
		jLabelRunoff.setText("Runoff winner:");
		jLabelMajority.setText("Majority winner:");
		jLabelPlurality.setText("Plurality winner:");

		jButtonVoteAnalysis.setText("Vote Analysis");
		// adds listener to button to start analyzing the ballots
		jButtonVoteAnalysis.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				jButtonVoteAnalysisActionPerformed(evt);
			}
		});

		jButtonDetails.setText("Details");
		// adds listener to button to open up details window
		jButtonDetails.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				jButtonDetailsActionPerformed(evt);
			}
		});

		// Add Candidate, Add Ranking and Reset act only on the blank table, and the combo handler
		// shows them only when index 1 is selected.
		jButtonAddCandidate.setText("Add Candidate");
		// adds listener to button to add a row to the table for another candidate
		jButtonAddCandidate.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				jButtonAddCandidateActionPerformed(evt);
			}
		});

		jButtonAddRanking.setText("Add Ranking");
		// adds listener to button to add a column to the table for another ballot type
		jButtonAddRanking.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				jButtonAddRankingActionPerformed(evt);
			}
		});

		jButtonResetTable.setText("Reset");
		// adds listener to button to reset table to original
		jButtonResetTable.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				jButtonResetTableActionPerformed(evt);
			}
		});

		// more group layout
		GroupLayout jPanelRankedLayout = new GroupLayout(jPanelRanked);
		jPanelRanked.setLayout(jPanelRankedLayout);
		jPanelRankedLayout
				.setHorizontalGroup(jPanelRankedLayout
						.createParallelGroup(GroupLayout.LEADING)
						.add(

								jPanelRankedLayout
										.createSequentialGroup()
										.addContainerGap()
										.add(
												jPanelRankedLayout
														.createParallelGroup(
																GroupLayout.LEADING)
														.add(
																jLayeredPaneRankedChoiceVoting,
																GroupLayout.DEFAULT_SIZE,
																616,
																Short.MAX_VALUE)
														.add(

																jPanelRankedLayout
																		.createSequentialGroup()
																		.add(
																				jPanelRankedLayout
																						.createParallelGroup(
																								GroupLayout.TRAILING,
																								false)
																						.add(
																								GroupLayout.LEADING,

																								jPanelRankedLayout
																										.createSequentialGroup()
																										.add(
																												jButtonVoteAnalysis,
																												GroupLayout.PREFERRED_SIZE,
																												126,
																												GroupLayout.PREFERRED_SIZE)
																										.addPreferredGap(
																												LayoutStyle.UNRELATED)
																										.add(
																												jButtonDetails,
																												GroupLayout.PREFERRED_SIZE,
																												81,
																												GroupLayout.PREFERRED_SIZE)
																										.addPreferredGap(
																												LayoutStyle.UNRELATED)
																										.add(
																												jButtonAddCandidate,
																												GroupLayout.PREFERRED_SIZE,
																												124,
																												GroupLayout.PREFERRED_SIZE)
																										.addPreferredGap(
																												LayoutStyle.UNRELATED)
																										.add(
																												jButtonAddRanking,
																												GroupLayout.PREFERRED_SIZE,
																												114,
																												GroupLayout.PREFERRED_SIZE)
																										.addPreferredGap(
																												LayoutStyle.UNRELATED)
																										.add(
																												jButtonResetTable))
																						.add(
																								jPanelRankedLayout
																										.createParallelGroup(
																												GroupLayout.TRAILING)
																										.add(
																												jPanelRankedLayout
																														.createSequentialGroup()
																														.add(
																																jPanelRankedLayout
																																		.createParallelGroup(
																																				GroupLayout.TRAILING,
																																				false)
																																		.add(
																																				jLabelRunoff,
																																				GroupLayout.DEFAULT_SIZE,
																																				GroupLayout.DEFAULT_SIZE,
																																				Short.MAX_VALUE)
																																		.add(
																																				jLabelMajority,
																																				GroupLayout.DEFAULT_SIZE,
																																				GroupLayout.DEFAULT_SIZE,
																																				Short.MAX_VALUE)
																																		.add(
																																				jLabelPlurality,
																																				GroupLayout.DEFAULT_SIZE,
																																				115,
																																				Short.MAX_VALUE))
																														.addPreferredGap(
																																LayoutStyle.RELATED,
																																19,
																																Short.MAX_VALUE)
																														.add(
																																jPanelRankedLayout
																																		.createParallelGroup(
																																				GroupLayout.TRAILING,
																																				false)
																																		.add(
																																				jTextFieldRunoff)
																																		.add(
																																				jTextFieldMajority)
																																		.add(
																																				jTextFieldPlurality,
																																				GroupLayout.DEFAULT_SIZE,
																																				429,
																																				Short.MAX_VALUE)))
																										.add(
																												GroupLayout.LEADING,
																												jPanelRankedLayout
																														.createSequentialGroup()
																														.add(
																																jPanelRankedLayout
																																		.createParallelGroup(
																																				GroupLayout.LEADING,
																																				false)
																																		.add(
																																				jLabelPairwise,
																																				GroupLayout.DEFAULT_SIZE,
																																				GroupLayout.DEFAULT_SIZE,
																																				Short.MAX_VALUE)
																																		.add(
																																				jLabelPointsForPref,
																																				GroupLayout.DEFAULT_SIZE,
																																				GroupLayout.DEFAULT_SIZE,
																																				Short.MAX_VALUE)
																																		.add(
																																				jPanelRankedLayout
																																						.createSequentialGroup()
																																						.add(
																																								jLabelInstantRunoff,
																																								GroupLayout.PREFERRED_SIZE,
																																								190,
																																								GroupLayout.PREFERRED_SIZE)))
																														.add(
																																10,
																																10,
																																10)
																														.add(
																																jPanelRankedLayout
																																		.createParallelGroup(
																																				GroupLayout.LEADING,
																																				false)
																																		.add(
																																				jTextFieldInstantRunoff,
																																				GroupLayout.PREFERRED_SIZE,
																																				360,
																																				GroupLayout.PREFERRED_SIZE)
																																		.add(
																																				jTextFieldPairwise,
																																				GroupLayout.PREFERRED_SIZE,
																																				360,
																																				GroupLayout.PREFERRED_SIZE)
																																		.add(
																																				jTextFieldPointsForPref,
																																				GroupLayout.PREFERRED_SIZE,
																																				360,
																																				GroupLayout.PREFERRED_SIZE)))

																										))
														.add(53, 53, 53)))
										.addContainerGap()));
		// From top to bottom: the table area, the button row, then one label and field row per
		// result, in the same order in which processTable computes them.
		jPanelRankedLayout
				.setVerticalGroup(jPanelRankedLayout
						.createParallelGroup(GroupLayout.LEADING)
						.add(

								jPanelRankedLayout
										.createSequentialGroup()
										.addContainerGap()
										.add(
												jLayeredPaneRankedChoiceVoting,
												GroupLayout.DEFAULT_SIZE, 287,
												Short.MAX_VALUE)
										.addPreferredGap(LayoutStyle.RELATED)
										.add(
												jPanelRankedLayout
														.createParallelGroup(
																GroupLayout.BASELINE)
														.add(jButtonVoteAnalysis)
														.add(jButtonDetails)
														.add(jButtonAddCandidate)
														.add(jButtonAddRanking)
														.add(jButtonResetTable))
										.add(18, 18, 18)
										.add(
												jPanelRankedLayout
														.createParallelGroup(
																GroupLayout.BASELINE)
														.add(jLabelPlurality,
																GroupLayout.PREFERRED_SIZE,
																30,
																GroupLayout.PREFERRED_SIZE)
														.add(
																jTextFieldPlurality,
																GroupLayout.PREFERRED_SIZE,
																GroupLayout.DEFAULT_SIZE,
																GroupLayout.PREFERRED_SIZE))
										.addPreferredGap(LayoutStyle.RELATED)
										.add(
												jPanelRankedLayout
														.createParallelGroup(
																GroupLayout.BASELINE)
														.add(jLabelMajority,
																GroupLayout.PREFERRED_SIZE,
																30,
																GroupLayout.PREFERRED_SIZE)
														.add(
																jTextFieldMajority,
																GroupLayout.PREFERRED_SIZE,
																GroupLayout.DEFAULT_SIZE,
																GroupLayout.PREFERRED_SIZE))
										.addPreferredGap(LayoutStyle.RELATED)
										.add(
												jPanelRankedLayout
														.createParallelGroup(
																GroupLayout.BASELINE)
														.add(jLabelRunoff,
																GroupLayout.PREFERRED_SIZE,
																30,
																GroupLayout.PREFERRED_SIZE)
														.add(
																jTextFieldRunoff,
																GroupLayout.PREFERRED_SIZE,
																GroupLayout.DEFAULT_SIZE,
																GroupLayout.PREFERRED_SIZE))
										.addPreferredGap(LayoutStyle.RELATED)
										.add(
												jPanelRankedLayout
														.createParallelGroup(
																GroupLayout.BASELINE)
														.add(jLabelPairwise,
																GroupLayout.PREFERRED_SIZE,
																30,
																GroupLayout.PREFERRED_SIZE)
														.add(
																jTextFieldPairwise,
																GroupLayout.PREFERRED_SIZE,
																GroupLayout.DEFAULT_SIZE,
																GroupLayout.PREFERRED_SIZE))
										.addPreferredGap(LayoutStyle.RELATED)
										.add(
												jPanelRankedLayout
														.createParallelGroup(
																GroupLayout.BASELINE)
														.add(
																jLabelPointsForPref,
																GroupLayout.PREFERRED_SIZE,
																30,
																GroupLayout.PREFERRED_SIZE)
														.add(
																jTextFieldPointsForPref,
																GroupLayout.PREFERRED_SIZE,
																GroupLayout.DEFAULT_SIZE,
																GroupLayout.PREFERRED_SIZE))
										.addPreferredGap(LayoutStyle.RELATED)
										.add(
												jPanelRankedLayout
														.createParallelGroup(
																GroupLayout.LEADING)
														.add(
																jTextFieldInstantRunoff,
																GroupLayout.PREFERRED_SIZE,
																GroupLayout.DEFAULT_SIZE,
																GroupLayout.PREFERRED_SIZE)
														.add(jLabelInstantRunoff,
																GroupLayout.PREFERRED_SIZE,
																30,
																GroupLayout.PREFERRED_SIZE))
										.addContainerGap()));

		// Links the five buttons so they all take the same height.
		jPanelRankedLayout.linkSize(new Component[] {
				jButtonAddCandidate, jButtonAddRanking, jButtonDetails,
				jButtonResetTable, jButtonVoteAnalysis }, GroupLayout.VERTICAL);

		// Adding any component to this panel hides it. The Weighted Voting menu handler is what
		// shows it.
		jPanelWeighted.addContainerListener(new ContainerAdapter() {
			@Override
			public void componentAdded(ContainerEvent evt) {
				jPanelWeightedComponentAdded(evt);
			}
		});

		jLayeredPaneWeightedVoting.setBackground(new Color(255, 204, 204));

		jTextPaneBanzhafDesc.setEditable(false);
		jTextPaneBanzhafDesc.setFont(new Font("Arial", 0, 13));
		jScrollPaneBanzhafDesc.setViewportView(jTextPaneBanzhafDesc);
		// The description pane is read-only. Its HTML text is loaded each time the Weighted Voting
		// menu item is chosen, not here.
		jScrollPaneBanzhafDesc.setBounds(4, 0, 550, 115);
		jLayeredPaneWeightedVoting.add(jScrollPaneBanzhafDesc,
				JLayeredPane.DEFAULT_LAYER);

		jLabelQuota.setText("Enter quota:");
		jLabelQuota.setBounds(10, 130, 150, 16);
		jLayeredPaneWeightedVoting.add(jLabelQuota, JLayeredPane.DEFAULT_LAYER);

		// The quota and voter-count fields are only read as text when Go is pressed; nothing is
		// parsed earlier.
		jTextFieldQuota.setBounds(190, 120, 180, 30);
		jLayeredPaneWeightedVoting.add(jTextFieldQuota,
				JLayeredPane.DEFAULT_LAYER);

		jLabelVoters.setText("Enter number of voters:");
		jLabelVoters.setBounds(10, 170, 150, 16);
		jLayeredPaneWeightedVoting.add(jLabelVoters,
				JLayeredPane.DEFAULT_LAYER);

		jTextFieldVoters.setBounds(190, 160, 180, 30);
		jLayeredPaneWeightedVoting.add(jTextFieldVoters,
				JLayeredPane.DEFAULT_LAYER);

		jLabelWeights.setText("Enter voter weights:");
		jLabelWeights.setBounds(10, 210, 150, 16);
		jLayeredPaneWeightedVoting
				.add(jLabelWeights, JLayeredPane.DEFAULT_LAYER);

		jButtonWeightsGo.setText("Go");
		// adds listener to button to analyze the weighted voting situation
		jButtonWeightsGo.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				jButtonWeightsGoActionPerformed(evt);
			}
		});
		jButtonWeightsGo.setBounds(190, 200, 50, 30);
		jLayeredPaneWeightedVoting.add(jButtonWeightsGo,
				JLayeredPane.DEFAULT_LAYER);

		jLabelSituation.setText("Weighted voting situation:");
		jLabelSituation.setBounds(10, 250, 180, 16);
		jLayeredPaneWeightedVoting.add(jLabelSituation,
				JLayeredPane.DEFAULT_LAYER);

		// Written by the Go handler in the form [quota: w1, w2, ...].
		jTextFieldSituation.setBounds(190, 240, 180, 30);
		jLayeredPaneWeightedVoting.add(jTextFieldSituation,
				JLayeredPane.DEFAULT_LAYER);

		// Thirteen blank rows give the table a visible grid before any analysis. Go replaces the
		// whole model with one row per winning coalition.
		jTableCoalitions.setModel(new DefaultTableModel(new Object[][] {
				{ null, null }, { null, null }, { null, null }, { null, null },
				{ null, null }, { null, null }, { null, null }, { null, null },
				{ null, null }, { null, null }, { null, null }, { null, null },
				{ null, null } }, new String[] { "Winning Coalitions",
				"Critical Voters" }));
		jTableCoalitions.setGridColor(new Color(102, 102, 102));
		jTableCoalitions.setShowGrid(true);
		jScrollPaneCoalitions.setViewportView(jTableCoalitions);
		jScrollPaneCoalitions.setBounds(0, 280, 270, 230);
		jLayeredPaneWeightedVoting.add(jScrollPaneCoalitions,
				JLayeredPane.DEFAULT_LAYER);

		// The same placeholder for the per-voter results; Go replaces it with one row per voter.
		jTableBPIDetails.setModel(new DefaultTableModel(new Object[][] {
				{ null, null }, { null, null }, { null, null }, { null, null },
				{ null, null }, { null, null }, { null, null }, { null, null },
				{ null, null }, { null, null }, { null, null }, { null, null },
				{ null, null } }, new String[] { "Critical Votes for X",
				"BPI for X" }));
		jTableBPIDetails.setGridColor(new Color(102, 102, 102));
		jTableBPIDetails.setShowGrid(true);
		jScrollPaneBPIDetails.setViewportView(jTableBPIDetails);
		jScrollPaneBPIDetails.setBounds(290, 280, 270, 230);
		jLayeredPaneWeightedVoting.add(jScrollPaneBPIDetails,
				JLayeredPane.DEFAULT_LAYER);

		GroupLayout jPanelWeightedLayout = new GroupLayout(jPanelWeighted);
		jPanelWeighted.setLayout(jPanelWeightedLayout);
		jPanelWeightedLayout
				.setHorizontalGroup(jPanelWeightedLayout
						.createParallelGroup(GroupLayout.LEADING)
						.add(

								jPanelWeightedLayout
										.createSequentialGroup()
										.addContainerGap()
										.add(jLayeredPaneWeightedVoting,
												GroupLayout.PREFERRED_SIZE,
												560, GroupLayout.PREFERRED_SIZE)
										.addContainerGap(23, Short.MAX_VALUE)));
		jPanelWeightedLayout.setVerticalGroup(jPanelWeightedLayout
				.createParallelGroup(GroupLayout.LEADING).add(
						jPanelWeightedLayout
								.createSequentialGroup()
								.add(20, 20, 20)
								.add(
										jLayeredPaneWeightedVoting,
										GroupLayout.DEFAULT_SIZE, 561,
										Short.MAX_VALUE).addContainerGap()));

		// Adding any component to this panel hides it. The Surplus Procedure menu handler is what
		// shows it.
		jPanelSurplus.addContainerListener(new ContainerAdapter() {
			@Override
			public void componentAdded(ContainerEvent evt) {
				jPanelSurplusComponentAdded(evt);
			}
		});

		jLabelSurplusSetup.setFont(new Font("Lucida Grande", 1, 14));
		jLabelSurplusSetup.setHorizontalAlignment(SwingConstants.CENTER);
		jLabelSurplusSetup
				.setText("Surplus Procedure Setup (dividing a cake fairly between two people)");

		jLabelCakeLength.setText("Rectangular cake length (in units):");

		// The default length of 8 with the 50/50 split below matches the 4.0 lengths preloaded in
		// the table. The field is re-read when Enter is pressed here and when the table's key
		// handler runs.
		jTextFieldCakeLength.setText("8");
		// adds listener to length text box to recalculate cake separations
		jTextFieldCakeLength.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				jTextFieldCakeLengthActionPerformed(evt);
			}
		});

		// the cake properties table
		jTableCakeProps.setModel(new DefaultTableModel(new Object[][] {
				{ "chocolate", "50", "4.0" },
				{ "butterscotch", "50", "4.0" }, }, new String[] {
				"Frosting Flavor", "Percentage", "Length" }) {
			// Flavour names and percentages are editable. The Length column is derived, and only
			// the length and key handlers write to it.
			boolean[] canEdit = new boolean[] { true, true, false };

			@Override
			public boolean isCellEditable(int rowIndex, int columnIndex) {
				return canEdit[columnIndex];
			}
		});
		jTableCakeProps.setCellSelectionEnabled(true);
		jTableCakeProps.setGridColor(new Color(0, 0, 0));
		jTableCakeProps.setShowGrid(true);
		// adds listener to cake properties table to recalculate cake separations
		jTableCakeProps.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent evt) {
				jTableCakePropsKeyReleased(evt);
			}
		});
		jScrollPaneCakeProps.setViewportView(jTableCakeProps);

		// the scroll pane for the cake; clicking on it draws the cake
		jScrollPaneCake.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent evt) {
				jScrollPaneCakeMouseClicked(evt);
			}
		});
		// The cake is drawn straight onto this pane when it is clicked; no view component is set
		// for it here.
		jScrollPaneCake.setBounds(0, 0, 560, 200);
		jLayeredPaneCake.add(jScrollPaneCake, JLayeredPane.DEFAULT_LAYER);

		jLabelPersonA.setText("Person A values chocolate frosting");

		jLabelPersonAcont.setText("times as much as butterscotch.");

		// Pressing Enter here rebuilds the two Person A labels from the flavour names in the
		// table.
		jTextFieldPersonA.setText("2");
		// adds listener to person A's valuation to update the labels
		jTextFieldPersonA.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				jTextFieldPersonAActionPerformed(evt);
			}
		});

		jLabelPersonB.setText("Person B values chocolate frosting");

		jLabelPersonBcont.setText("times as much as butterscotch.");

		jTextFieldPersonB.setText("1");
		// adds listener to person B's valuation to update the labels
		jTextFieldPersonB.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				jTextFieldPersonBActionPerformed(evt);
			}
		});

		// Both scroll bars are off, so the instructions rely on word wrap and on the layout giving
		// the area enough height.
		jScrollPaneInstructions
				.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		jScrollPaneInstructions
				.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);

		jTextAreaInstructions.setColumns(20);
		jTextAreaInstructions.setLineWrap(true);
		jTextAreaInstructions.setRows(5);
		jTextAreaInstructions
				.setText("Set up the cake-dividing scenario by adjusting the cake length as needed and any of the default information in the cake properties table.\n\nThen set the valuation for person A and the valuation for person B.\n\nFinally, click below to see the cake and begin cutting.");
		jTextAreaInstructions.setWrapStyleWord(true);
		jScrollPaneInstructions.setViewportView(jTextAreaInstructions);

		jLabel1.setFont(new Font("Lucida Grande", 1, 13));
		jLabel1.setHorizontalAlignment(SwingConstants.CENTER);
		jLabel1.setText("Instructions");

		GroupLayout jPanelSurplusLayout = new GroupLayout(jPanelSurplus);
		jPanelSurplus.setLayout(jPanelSurplusLayout);
		jPanelSurplusLayout
				.setHorizontalGroup(jPanelSurplusLayout
						.createParallelGroup(GroupLayout.LEADING)
						.add(

								jPanelSurplusLayout
										.createSequentialGroup()
										.addContainerGap()
										.add(
												jPanelSurplusLayout
														.createParallelGroup(
																GroupLayout.LEADING)
														.add(
																jLayeredPaneCake,
																GroupLayout.DEFAULT_SIZE,
																557,
																Short.MAX_VALUE)
														.add(

																jPanelSurplusLayout
																		.createParallelGroup(
																				GroupLayout.TRAILING,
																				false)
																		.add(
																				GroupLayout.LEADING,
																				jLabelSurplusSetup,
																				GroupLayout.DEFAULT_SIZE,
																				GroupLayout.DEFAULT_SIZE,
																				Short.MAX_VALUE)
																		.add(
																				GroupLayout.LEADING,

																				jPanelSurplusLayout
																						.createSequentialGroup()
																						.add(
																								jPanelSurplusLayout
																										.createParallelGroup(
																												GroupLayout.LEADING)
																										.add(
																												jPanelSurplusLayout
																														.createParallelGroup(
																																GroupLayout.LEADING,
																																false)
																														.add(
																																jPanelSurplusLayout
																																		.createSequentialGroup()
																																		.add(
																																				jLabelCakeLength)
																																		.addPreferredGap(
																																				LayoutStyle.RELATED)
																																		.add(
																																				jTextFieldCakeLength,
																																				GroupLayout.PREFERRED_SIZE,
																																				70,
																																				GroupLayout.PREFERRED_SIZE))
																														.add(
																																jPanelSurplusLayout
																																		.createSequentialGroup()
																																		.add(
																																				jTextFieldPersonA,
																																				GroupLayout.PREFERRED_SIZE,
																																				48,
																																				GroupLayout.PREFERRED_SIZE)
																																		.addPreferredGap(
																																				LayoutStyle.RELATED)
																																		.add(
																																				jLabelPersonAcont,
																																				GroupLayout.DEFAULT_SIZE,
																																				GroupLayout.DEFAULT_SIZE,
																																				Short.MAX_VALUE))
																														.add(
																																jPanelSurplusLayout
																																		.createSequentialGroup()
																																		.add(
																																				jTextFieldPersonB,
																																				GroupLayout.PREFERRED_SIZE,
																																				48,
																																				GroupLayout.PREFERRED_SIZE)
																																		.addPreferredGap(
																																				LayoutStyle.RELATED)
																																		.add(
																																				jLabelPersonBcont,
																																				GroupLayout.DEFAULT_SIZE,
																																				GroupLayout.DEFAULT_SIZE,
																																				Short.MAX_VALUE))
																														.add(
																																jLabelPersonB,
																																GroupLayout.PREFERRED_SIZE,
																																282,
																																GroupLayout.PREFERRED_SIZE))
																										.add(
																												jLabelPersonA,
																												GroupLayout.PREFERRED_SIZE,
																												291,
																												GroupLayout.PREFERRED_SIZE)
																										.add(
																												jScrollPaneCakeProps,
																												0,
																												0,
																												Short.MAX_VALUE))
																						.add(
																								18,
																								18,
																								18)
																						.add(
																								jPanelSurplusLayout
																										.createParallelGroup(
																												GroupLayout.TRAILING)
																										.add(
																												jLabel1,
																												GroupLayout.DEFAULT_SIZE,
																												244,
																												Short.MAX_VALUE)
																										.add(
																												jScrollPaneInstructions,
																												GroupLayout.DEFAULT_SIZE,
																												236,
																												Short.MAX_VALUE)))))
										.addContainerGap()));
		// Vertical order: the title; the cake-length row beside the Instructions heading; the
		// properties table and person rows beside the instructions text; and finally the 203-pixel
		// cake pane.
		jPanelSurplusLayout
				.setVerticalGroup(jPanelSurplusLayout
						.createParallelGroup(GroupLayout.LEADING)
						.add(

								jPanelSurplusLayout
										.createSequentialGroup()
										.addContainerGap()
										.add(jLabelSurplusSetup)
										.add(29, 29, 29)
										.add(
												jPanelSurplusLayout
														.createParallelGroup(
																GroupLayout.BASELINE)
														.add(jLabelCakeLength)
														.add(
																jTextFieldCakeLength,
																GroupLayout.PREFERRED_SIZE,
																GroupLayout.DEFAULT_SIZE,
																GroupLayout.PREFERRED_SIZE)
														.add(jLabel1))
										.addPreferredGap(LayoutStyle.RELATED)
										.add(

												jPanelSurplusLayout
														.createParallelGroup(
																GroupLayout.LEADING)
														.add(
																GroupLayout.TRAILING,
																jPanelSurplusLayout
																		.createSequentialGroup()
																		.add(
																				jScrollPaneCakeProps,
																				GroupLayout.PREFERRED_SIZE,
																				55,
																				GroupLayout.PREFERRED_SIZE)
																		.add(
																				18,
																				18,
																				18)
																		.add(
																				jLabelPersonA)
																		.addPreferredGap(
																				LayoutStyle.RELATED)
																		.add(
																				jPanelSurplusLayout
																						.createParallelGroup(
																								GroupLayout.BASELINE)
																						.add(
																								jTextFieldPersonA,
																								GroupLayout.PREFERRED_SIZE,
																								GroupLayout.DEFAULT_SIZE,
																								GroupLayout.PREFERRED_SIZE)
																						.add(
																								jLabelPersonAcont))
																		.add(
																				18,
																				18,
																				18)
																		.add(
																				jLabelPersonB)
																		.addPreferredGap(
																				LayoutStyle.RELATED)
																		.add(
																				jPanelSurplusLayout
																						.createParallelGroup(
																								GroupLayout.BASELINE)
																						.add(
																								jTextFieldPersonB,
																								GroupLayout.PREFERRED_SIZE,
																								GroupLayout.DEFAULT_SIZE,
																								GroupLayout.PREFERRED_SIZE)
																						.add(
																								jLabelPersonBcont)))
														.add(

														jScrollPaneInstructions,
																GroupLayout.DEFAULT_SIZE,
																210,
																Short.MAX_VALUE))
										.addPreferredGap(
												LayoutStyle.RELATED,
												18,
												GroupLayout.PREFERRED_SIZE)
										.add(
												jLayeredPaneCake,
												GroupLayout.PREFERRED_SIZE, 203,
												GroupLayout.PREFERRED_SIZE)
										.addContainerGap()));

		jMenuFile.setText("File");

		// Meta+Q triggers Exit; on macOS, META_MASK is the Command key.
		jMenuItemExit.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Q,
				ActionEvent.META_MASK));
		jMenuItemExit.setText("Exit");
		// adds listener to File/Exit menu button, which closes the program
		jMenuItemExit.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				jMenuItemExitActionPerformed(evt);
			}
		});
		jMenuFile.add(jMenuItemExit);

		jMenuBar1.add(jMenuFile);

		jMenuVotingMethods.setText("Voting Methods");

		jMenuItemRankedChoiceVoting.setText("Ranked-Choice Voting");
		// adds listener to Ranked-Choice Voting menu button, and replaces subsequent panel(s) with desired one
		jMenuItemRankedChoiceVoting.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				jMenuItemRankedChoiceVotingActionPerformed(evt);
			}
		});
		jMenuVotingMethods.add(jMenuItemRankedChoiceVoting);

		jMenuItemWeightedVoting.setText("Weighted Voting");
		// adds listener to Weighted Voting menu button, and replaces subsequent panel(s) with desired one
		jMenuItemWeightedVoting.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				jMenuItemWeightedVotingActionPerformed(evt);
			}
		});
		jMenuVotingMethods.add(jMenuItemWeightedVoting);

		jMenuBar1.add(jMenuVotingMethods);

		jMenuFairDivisionMethods.setText("Fair Division Methods");

		jMenuItemSurplusProc.setText("Surplus Procedure");
		// adds listener to Surplus Procedure menu button, and replaces subsequent panel(s) with desired one
		jMenuItemSurplusProc.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				jMenuItemSurplusProcActionPerformed(evt);
			}
		});
		jMenuFairDivisionMethods.add(jMenuItemSurplusProc);

		jMenuItemKnastersProc.setText("Knaster's Procedure");
		jMenuFairDivisionMethods.add(jMenuItemKnastersProc);

		jMenuItemAdjustedWinner.setText("Adjusted Winner Method");
		jMenuFairDivisionMethods.add(jMenuItemAdjustedWinner);

		jMenuFairDivisionMethods.add(jSeparator1);

		jCheckBoxMenuItemFairness.setText("Check Fairness Criteria");
		jMenuFairDivisionMethods.add(jCheckBoxMenuItemFairness);

		jMenuBar1.add(jMenuFairDivisionMethods);

		jMenuGameTheory.setText("Game Theory");

		jMenuItemTPZS.setText("Two-Person, Zero-Sum Games");
		jMenuGameTheory.add(jMenuItemTPZS);

		jMenuBar1.add(jMenuGameTheory);
		setJMenuBar(jMenuBar1);

		// All three panels are added to the same parallel groups, so they overlap in the content
		// pane, and visibility alone decides which one shows. The surplus panel is kept at its
		// preferred size and centred by the flexible gaps on either side of it.
		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(layout.createParallelGroup(
				GroupLayout.LEADING).add(jPanelRanked, GroupLayout.DEFAULT_SIZE,
				656, Short.MAX_VALUE).add(

				layout.createParallelGroup(GroupLayout.LEADING).add(

						jPanelWeighted, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
						Short.MAX_VALUE)).add(

				layout.createParallelGroup(GroupLayout.LEADING).add(

						layout.createSequentialGroup().add(0, 3, Short.MAX_VALUE).add(
								jPanelSurplus, GroupLayout.PREFERRED_SIZE,
								GroupLayout.DEFAULT_SIZE,
								GroupLayout.PREFERRED_SIZE).add(0, 3,
								Short.MAX_VALUE))));
		layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.LEADING).add(

				jPanelRanked, GroupLayout.DEFAULT_SIZE, 601, Short.MAX_VALUE).add(

				layout.createParallelGroup(GroupLayout.LEADING).add(

						jPanelWeighted, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
						Short.MAX_VALUE)).add(

				layout.createParallelGroup(GroupLayout.LEADING).add(

						layout.createSequentialGroup().add(0, 24, Short.MAX_VALUE).add(
								jPanelSurplus, GroupLayout.PREFERRED_SIZE,
								GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).add(0, 24,
								Short.MAX_VALUE))));
	
	// Sizes the frame from the layouts' preferred sizes, once every group is in place.
	pack();
	
	}

	/**
	 * Ends the whole JVM with status 0, not just this window.
	 */
	private void jMenuItemExitActionPerformed(ActionEvent evt) {
		System.exit(0);
	}

	/**
	 * Returns the ranked panel to its starting state. The results and msg are cleared, the editing
	 * buttons and every table are hidden, and the other two panels are hidden.
	 */
	private void jMenuItemRankedChoiceVotingActionPerformed(ActionEvent evt) {
		jTextFieldPlurality.setText("");
		jTextFieldMajority.setText("");
		jTextFieldRunoff.setText("");
		jTextFieldPairwise.setText("");
		jTextFieldPointsForPref.setText("");
		jTextFieldInstantRunoff.setText("");
		msg = "";
		// With the placeholder entry selected, Vote Analysis does nothing until a table is chosen,
		// because its switch has no case 0.
		jComboBoxSelectTable.setSelectedIndex(0);
		jPanelRanked.setVisible(true);
		jPanelWeighted.setVisible(false);
		jPanelSurplus.setVisible(false);
		jLayeredPaneRankedChoiceVoting.setVisible(true);
		jButtonAddCandidate.setVisible(false);
		jButtonAddRanking.setVisible(false);
		jButtonResetTable.setVisible(false);
		// The Details handler makes this scroll pane visible again before it opens the dialog.
		jScrollPaneMSG.setVisible(false);
		jScrollPaneGeneric.setVisible(false);
		jScrollPaneFastFood.setVisible(false);
		jScrollPaneShoeBrands.setVisible(false);
		jScrollPaneSeniorClassPres.setVisible(false);
		jScrollPane1992PresElec.setVisible(false);
		jScrollPaneCandidatesABC.setVisible(false);
		jScrollPaneClassPresElec.setVisible(false);
		jScrollPaneGroupBallGames.setVisible(false);
		jScrollPaneNHPrimary.setVisible(false);
		jScrollPaneEnergySources.setVisible(false);
		jScrollPaneEnvProtPolicies.setVisible(false);
		jScrollPaneTask12a.setVisible(false);
		jScrollPaneTask12b.setVisible(false);
	}

	/**
	 * Hides everything, then shows only the chosen table's scroll pane. The result fields are
	 * cleared so they never show winners computed for a different table. msg is not cleared here,
	 * so Details keeps showing the last analysis until a new one runs.
	 */
	private void jComboBoxSelectTableActionPerformed(ActionEvent evt) {
		jTextFieldPlurality.setText("");
		jTextFieldMajority.setText("");
		jTextFieldRunoff.setText("");
		jTextFieldPairwise.setText("");
		jTextFieldPointsForPref.setText("");
		jTextFieldInstantRunoff.setText("");
		jButtonAddCandidate.setVisible(false);
		jButtonAddRanking.setVisible(false);
		jButtonResetTable.setVisible(false);
		jScrollPaneGeneric.setVisible(false);
		jScrollPaneFastFood.setVisible(false);
		jScrollPaneShoeBrands.setVisible(false);
		jScrollPaneSeniorClassPres.setVisible(false);
		jScrollPane1992PresElec.setVisible(false);
		jScrollPaneCandidatesABC.setVisible(false);
		jScrollPaneClassPresElec.setVisible(false);
		jScrollPaneGroupBallGames.setVisible(false);
		jScrollPaneNHPrimary.setVisible(false);
		jScrollPaneEnergySources.setVisible(false);
		jScrollPaneEnvProtPolicies.setVisible(false);
		jScrollPaneTask12a.setVisible(false);
		jScrollPaneTask12b.setVisible(false);
		// Index 1 is the only table that also gets the Add Candidate, Add Ranking and Reset
		// buttons. Index 0 matches no case and leaves everything hidden.
		int index = jComboBoxSelectTable.getSelectedIndex();
		switch (index) {
		case 1:
			jButtonAddCandidate.setVisible(true);
			jButtonAddRanking.setVisible(true);
			jButtonResetTable.setVisible(true);
			jScrollPaneGeneric.setVisible(true);
			jTableGeneric.setVisible(true);
			break;
		case 2:
			jScrollPaneFastFood.setVisible(true);
			jTableFastFood.setVisible(true);
			break;
		case 3:
			jScrollPaneShoeBrands.setVisible(true);
			jTableShoeBrands.setVisible(true);
			break;
		case 4:
			jScrollPaneSeniorClassPres.setVisible(true);
			jTableSeniorClassPres.setVisible(true);
			break;
		case 5:
			jScrollPane1992PresElec.setVisible(true);
			jTable1992PresElec.setVisible(true);
			break;
		case 6:
			jScrollPaneCandidatesABC.setVisible(true);
			jTableCandidatesABC.setVisible(true);
			break;
		case 7:
			jScrollPaneClassPresElec.setVisible(true);
			jTableClassPresElec.setVisible(true);
			break;
		case 8:
			jScrollPaneGroupBallGames.setVisible(true);
			jTableGroupBallGames.setVisible(true);
			break;
		case 9:
			jScrollPaneNHPrimary.setVisible(true);
			jTableNHPrimary.setVisible(true);
			break;
		case 10:
			jScrollPaneEnergySources.setVisible(true);
			jTableEnergySources.setVisible(true);
			break;
		case 11:
			jScrollPaneEnvProtPolicies.setVisible(true);
			jTableEnvProtPolicies.setVisible(true);
			break;
		case 12:
			jScrollPaneTask12a.setVisible(true);
			jTableTask12a.setVisible(true);
			break;
		case 13:
			jScrollPaneTask12b.setVisible(true);
			jTableTask12b.setVisible(true);
			break;
		}

	}

	/**
	 * Names the new column from the current column count, which includes the name column. With
	 * columns "", Ranking 1 and Ranking 2 the count is 3, so the new column is Ranking 3.
	 * addColumn fills the new column with null in every existing row, so checkTable will ask for
	 * it to be filled before analysis.
	 */
	private void jButtonAddRankingActionPerformed(ActionEvent evt) {
		DefaultTableModel m = (DefaultTableModel) jTableGeneric.getModel();
		String colHead = "Ranking "
				+ Integer.toString(jTableGeneric.getColumnCount());
		m.addColumn(colHead);
	}

	private void jButtonAddCandidateActionPerformed(ActionEvent evt) {
		// A row of nulls as wide as the table. Inserting it at rowCount - 1 places it just above
		// the Number of Voters row, which must stay last for the counting methods.
		Object[] rowNulls = new Object[jTableGeneric.getColumnCount()];
		for (int i = 0; i < jTableGeneric.getColumnCount(); i++) {
			rowNulls[i] = null;
		}
		DefaultTableModel m = (DefaultTableModel) jTableGeneric.getModel();
		m.insertRow(jTableGeneric.getRowCount() - 1, rowNulls);
	}

	private void jButtonResetTableActionPerformed(ActionEvent evt) {
		// Replaces the model with a fresh three-by-three one, dropping any rows and columns the
		// user added. The remaining calls repeat the table setup from initComponents.
		jTableGeneric.setBackground(new Color(204, 255, 204));
		jTableGeneric.setFont(new Font("Arial", 0, 10));
		jTableGeneric.setModel(new DefaultTableModel(new Object[][] {
				{ null, null, null }, { null, null, null },
				{ "Number of Voters", null, null } }, new String[] { "",
				"Ranking 1", "Ranking 2" }));
		jTableGeneric.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		jTableGeneric.setRowSelectionAllowed(false);
		jTableGeneric.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		jTableGeneric.setShowGrid(true);
	}

	private void jButtonVoteAnalysisActionPerformed(ActionEvent evt) {
		// Index 0 matches no case, so nothing happens until a table is selected. Every other index
		// analyses the same table that the combo handler shows for that index.
		int index = jComboBoxSelectTable.getSelectedIndex();
		switch (index) {
		case 1:
			processTable(jTableGeneric);
			break;
		case 2:
			processTable(jTableFastFood);
			break;
		case 3:
			processTable(jTableShoeBrands);
			break;
		case 4:
			processTable(jTableSeniorClassPres);
			break;
		case 5:
			processTable(jTable1992PresElec);
			break;
		case 6:
			processTable(jTableCandidatesABC);
			break;
		case 7:
			processTable(jTableClassPresElec);
			break;
		case 8:
			processTable(jTableGroupBallGames);
			break;
		case 9:
			processTable(jTableNHPrimary);
			break;
		case 10:
			processTable(jTableEnergySources);
			break;
		case 11:
			processTable(jTableEnvProtPolicies);
			break;
		case 12:
			processTable(jTableTask12a);
			break;
		case 13:
			processTable(jTableTask12b);
			break;
		}
	}

	private void jButtonDetailsActionPerformed(ActionEvent evt) {
		// The dialog is non-modal, so this method keeps running after making it visible and then
		// fills it. The content type must be text/html for msg's markup to render, and moving the
		// caret to 0 scrolls back to the top of the report.
		jScrollPaneMSG.setVisible(true);
		jDialogMSG.setVisible(true);
		jTextPaneMSG.setContentType("text/html");
		jTextPaneMSG.setText(msg);
		jTextPaneMSG.setCaretPosition(0);
	}

	/**
	 * Shows the weighted panel, reloads the Banzhaf description, and resets the inputs and both
	 * result tables to their blank state, so each visit starts clean.
	 */
	private void jMenuItemWeightedVotingActionPerformed(ActionEvent evt) {
		jPanelRanked.setVisible(false);
		jPanelWeighted.setVisible(true);
		jPanelSurplus.setVisible(false);
		jLayeredPaneWeightedVoting.setVisible(true);
		// The content type is set before the text so that the string is parsed as HTML rather than
		// shown as raw markup.
		jTextPaneBanzhafDesc
				.setContentType("text/html");

		jTextPaneBanzhafDesc
				.setText("<font face='Arial, Helvetica, sans-serif' color='#990000'><b>BANZHAF POWER INDEX</b></font> "
						+ "The Banzhaf Power Index measures the power of a person's vote by "
						+ "counting the number of possible winning coalitions in which their "
						+ "vote is <i>critical</i>. A <b>critical vote</b> (sometimes called a "
						+ "&quot;swing vote&quot;) is a vote that is necessary to win; that is, "
						+ "if the person leaves a winning coalition, then the coalition no "
						+ "longer has enough votes to win. The Banzhaf power index (BPI) for a "
						+ "voter is the ratio:<br/><center><table CELLPADDING='0' CELLSPACING='0'><tr valign='top'><td "
						+ "align='center' style='border:none;border-bottom:solid 1pt'><i>"
						+ "    number of critical votes for the voter   </i></td></tr><tr><td align='center'><i>"
						+ "total number of critical votes for all voters</i></td></tr></table></center>");
		jTextPaneBanzhafDesc
				.setCaretPosition(0);
		jTextFieldQuota.setText("");
		jTextFieldVoters.setText("");
		jTextFieldSituation.setText("");
		jTableCoalitions.setModel(new DefaultTableModel(new Object[][] {
				{ null, null }, { null, null }, { null, null }, { null, null },
				{ null, null }, { null, null }, { null, null }, { null, null },
				{ null, null }, { null, null }, { null, null }, { null, null },
				{ null, null } }, new String[] { "Winning Coalitions",
				"Critical Voters" }));
		jTableCoalitions.setGridColor(new Color(102, 102, 102));
		jTableCoalitions.setShowGrid(true);
		jTableBPIDetails.setModel(new DefaultTableModel(new Object[][] {
				{ null, null }, { null, null }, { null, null }, { null, null },
				{ null, null }, { null, null }, { null, null }, { null, null },
				{ null, null }, { null, null }, { null, null }, { null, null },
				{ null, null } }, new String[] { "Critical Votes for X",
				"BPI for X" }));
		jTableBPIDetails.setGridColor(new Color(102, 102, 102));
		jTableBPIDetails.setShowGrid(true);
	}

	/**
	 * Hides the panel whenever a component is added to it; only the menu handlers show it.
	 */
	private void jPanelRankedComponentAdded(ContainerEvent evt) {
		jPanelRanked.setVisible(false);
	}

	private void jPanelWeightedComponentAdded(ContainerEvent evt) {
		jPanelWeighted.setVisible(false);
	}

	/**
	 * Runs the weighted-voting analysis. It validates the inputs, asks for one weight per voter,
	 * enumerates every non-empty coalition, marks the winning coalitions and their critical
	 * voters, and fills both tables. Cancelling any prompt returns with the tables and the
	 * situation field unchanged.
	 */
	private void jButtonWeightsGoActionPerformed(ActionEvent evt) {
		// The quota and voter count must parse as ints, and the voter count must be from 1 to 26,
		// one voter per letter.
		if (!(isParsableToInt(jTextFieldQuota.getText()) && isParsableToInt(jTextFieldVoters
				.getText()))
				|| Integer.parseInt(jTextFieldVoters.getText()) < 1
				|| Integer.parseInt(jTextFieldVoters.getText()) > 26) {
			// Short-circuiting keeps parseInt from running unless both fields hold whole numbers.
			// The quota itself is not range-checked.
			JOptionPane
					.showMessageDialog(
							this,
							"Enter valid quota and number of voters, then try again.",
							"Warning", JOptionPane.PLAIN_MESSAGE);
			return;
		}

		int quota = Integer.parseInt(jTextFieldQuota.getText());

		// One weight slot per voter. Voters are named A to Z by position, which is why at most 26
		// are allowed.
		int[] weights = new int[Integer.parseInt(jTextFieldVoters.getText())];
		String[] s = new String[weights.length];
		String[] voters = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J",
				"K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V",
				"W", "X", "Y", "Z" };

		// position of each voter within voters[]
		int[] index = new int[voters.length];
		// This identity mapping makes indicesInComb hold each voter's position, which later
		// indexes critCount.
		for (int i = 0; i < index.length; i++) {
			index[i] = i;
		}

		// gets weights from user dialog box
		for (int i = 0; i < weights.length; i++) {
			// Each prompt starts empty. A null result means the dialog was cancelled or closed,
			// and that abandons the whole analysis.
			s[i] = (String) JOptionPane
					.showInputDialog(
							/* parent */this,
							/* message */"Enter the weight for voter "
									+ voters[i] + ":",
							/* title */"Voter Weights",
							/* message type */JOptionPane.PLAIN_MESSAGE,
							/* icon */null,
							/* selection values (null for free response) */null,
							/* initial selection value */"");
			if (s[i] == null) {
				// cancel has been hit, so don't proceed
				return;
			} else {
				boolean isInt = false;
				// Re-prompts the same voter until the text is a whole number; zero and negative
				// weights are accepted.
				while (!isInt) {
					if (!isParsableToInt(s[i])) {
						s[i] = (String) JOptionPane
								.showInputDialog(
										/* parent */this,
										/* message */"Enter a VALID weight for voter "
												+ voters[i] + ":",
										/* title */"Voter Weights",
										/* message type */JOptionPane.PLAIN_MESSAGE,
										/* icon */null,
										/* selection values (null for free response) */null,
										/* initial selection value */"");
						if (s[i] == null) {
							// cancel has been hit, so don't proceed
							return;
						}
					} else {
						isInt = true;
					}
				}
			}
		}

		// Every string has already passed isParsableToInt, so these parses cannot throw.
		for (int i = 0; i < weights.length; i++) {
			weights[i] = Integer.parseInt(s[i]);
		}

		// Builds the situation text: quota 6 with weights 4, 3 and 2 gives "[6: 4, 3, 2]". The
		// quota is copied as typed, and the last weight is appended on its own so no trailing
		// comma is left.
		String sit = "";
		sit = "[" + jTextFieldQuota.getText() + ": ";
		for (int i = 0; i < weights.length - 1; i++) {
			sit += weights[i] + ", ";
		}
		sit += weights[weights.length - 1] + "]";

		jTextFieldSituation.setText(sit);

		// vShort holds just the letters in use, from A up to the voter count.
		String[] vShort = new String[weights.length];
		System.arraycopy(voters, 0, vShort, 0, vShort.length);
		int numVoters = vShort.length;

		// get all possible combinations of voters in 2D array
		double numCombs = Math.pow(2, numVoters) - 1;

		// One row per non-empty coalition, 2^n - 1 in all: 7 for three voters. The inner length of
		// 1 is a placeholder, since each row is replaced below by an array sized to its coalition.
		// The row count doubles with each added voter, reaching 67,108,863 for 26 voters.
		String[][] votersInComb = new String[(int) numCombs][1];
		int[][] weightsInComb = new int[(int) numCombs][1];
		int[][] indicesInComb = new int[(int) numCombs][1];
		int row = 0;

		// for each coalition size, add every combination of voters of that
		// size as a row
		for (int i = 0; i < vShort.length; i++) {
			// Coalitions are generated by size, singletons first and the full coalition last, and
			// getNext returns positions into vShort. The row counter relies on the generator
			// producing 2^n - 1 index arrays in total, so that every row is filled.
			CombinationGenerator combinations = new CombinationGenerator(
					vShort.length, i + 1);
			while (combinations.hasMore()) {
				String[] v = new String[i + 1];
				int[] w = new int[i + 1];
				int[] ind = new int[i + 1];
				int[] indices = combinations.getNext();
				for (int j = 0; j < indices.length; j++) {
					v[j] = vShort[indices[j]];
					w[j] = weights[indices[j]];
					ind[j] = index[indices[j]];
				}
				votersInComb[row] = v;
				weightsInComb[row] = w;
				indicesInComb[row] = ind;
				row++;
			}
		}

		// A coalition wins when its total weight is at least the quota. With quota 6 and weights
		// A=4, B=3, C=2, the winners are {A,B}=7, {A,C}=6 and {A,B,C}=9, while {B,C}=5 and the
		// three singletons lose.
		int winningRowsCount = 0;
		int[] sum = new int[weightsInComb.length];
		boolean[] winningRows = new boolean[weightsInComb.length];

		// determines which of the rows of combinations are winning
		// coalitions--sets flag;
		for (int i = 0; i < weightsInComb.length; i++) {
			sum[i] = 0;
			for (int j = 0; j < weightsInComb[i].length; j++) {
				sum[i] += weightsInComb[i][j];
			}
			if (sum[i] >= quota) {
				winningRows[i] = true;
				winningRowsCount++;
			} else {
				winningRows[i] = false;
			}
		}

		// A member of a winning coalition is critical when removing its weight drops the total
		// below the quota. In the example, A and B are both critical in {A,B}, since 7-4=3 and
		// 7-3=4 are under 6. In {A,B,C} only A is critical, since 9-4=5 is under 6 while 9-3=6 and
		// 9-2=7 still win. Each flag sits at the same position as the matching weight and voter
		// letter.
		boolean[][] critical = new boolean[weightsInComb.length][1];

		// flags the critical voters of each coalition, by position in the row
		for (int i = 0; i < weightsInComb.length; i++) {
			boolean[] c = new boolean[weightsInComb[i].length];
			for (int j = 0; j < weightsInComb[i].length; j++) {
				if ((sum[i] - weightsInComb[i][j]) >= quota && winningRows[i]) {
					c[j] = false;
				} else if ((sum[i] - weightsInComb[i][j]) < quota
						&& winningRows[i]) {
					c[j] = true;
				} else { // losing coalitions have to have all false flags for
							// critical voters!
					c[j] = false;
				}
			}
			critical[i] = c;
		}

		// Sized from the last row, which holds all n voters, so critCount has one slot per voter.
		// Counting by the stored voter positions gives A=3, B=1 and C=1 for the example, and
		// critTotal is 5.
		int[] critCount = new int[indicesInComb[indicesInComb.length - 1].length];
		for (int i = 0; i < critCount.length; i++) {
			critCount[i] = 0;
		}
		for (int i = 0; i < critical.length; i++) {
			for (int j = 0; j < critical[i].length; j++) {
				if (critical[i][j]) {
					critCount[indicesInComb[i][j]]++;
				}
			}
		}
		int critTotal = 0;
		for (int i = 0; i < critCount.length; i++) {
			critTotal += critCount[i];
		}

		String[] allCoalitions = new String[weightsInComb.length];
		String[] criticalVoters = new String[weightsInComb.length];
		// Coalitions are listed by their weights and critical voters by letter, e.g. "[4, 3]" with
		// "A, B". Every row with no critical member shows "none", and that includes every losing
		// row.
		for (int i = 0; i < weightsInComb.length; i++) {
			allCoalitions[i] = "[";
			criticalVoters[i] = "";
			for (int j = 0; j < weightsInComb[i].length; j++) {
				allCoalitions[i] += weightsInComb[i][j] + ", ";
				if (critical[i][j]) {
					criticalVoters[i] += votersInComb[i][j] + ", ";
				}
			}
			// Each string had ", " appended after every item, so this keeps everything except the
			// final two characters. The second append, substring(length), adds an empty string.
			StringBuffer buf1 = new StringBuffer(allCoalitions[i].length() - 2);
			buf1.append(
					allCoalitions[i].substring(0, allCoalitions[i].length() - 2))
					.append(allCoalitions[i].substring(allCoalitions[i]
							.length()));
			allCoalitions[i] = buf1.toString();
			allCoalitions[i] += "]";
			if (criticalVoters[i].equals("")) {
				criticalVoters[i] = "none";
			} else {
				StringBuffer buf2 = new StringBuffer(
						criticalVoters[i].length() - 2);
				buf2.append(
						criticalVoters[i].substring(0,
								criticalVoters[i].length() - 2)).append(
						criticalVoters[i].substring(criticalVoters[i]
								.length()));
				criticalVoters[i] = buf2.toString();
			}
		}

		String[] winningCoalitions = new String[winningRowsCount];
		String[] winningCritVoters = new String[winningRowsCount];
		// j advances over the rows only once across the whole loop, so the i-th winning coalition
		// is the i-th winning row in generation order. It cannot run past the end, because exactly
		// winningRowsCount rows are flagged.
		int j = 0;
		for (int i = 0; i < winningRowsCount; i++) {
			while (winningCoalitions[i] == null) {
				if (winningRows[j]) {
					winningCoalitions[i] = allCoalitions[j];
					winningCritVoters[i] = criticalVoters[j];
				}
				j++;
			}
		}

		String[][] trimmedTable = new String[winningRowsCount][2];
		for (int i = 0; i < winningRowsCount; i++) {
			trimmedTable[i][0] = winningCoalitions[i];
			trimmedTable[i][1] = winningCritVoters[i];
		}

		// One row per voter: the critical count, and the Banzhaf ratio as an unreduced fraction,
		// e.g. "For A: 3/5". No division is done, so a situation with no critical votes simply
		// prints 0 over 0.
		String[][] detailsTable = new String[weights.length][2];
		for (int i = 0; i < weights.length; i++) {
			detailsTable[i][0] = voters[i] + ": " + critCount[i];
			detailsTable[i][1] = "For " + voters[i] + ": " + critCount[i] + "/"
					+ critTotal;
		}

		// New models replace the placeholders, so both tables grow or shrink to the number of
		// winning coalitions and voters.
		jTableCoalitions.setModel(new DefaultTableModel(trimmedTable,
				new String[] { "Winning Coalitions", "Critical Voters" }));
		jTableCoalitions.setGridColor(new Color(102, 102, 102));
		jTableCoalitions.setShowGrid(true);
		jTableBPIDetails.setModel(new DefaultTableModel(detailsTable,
				new String[] { "Critical Votes for X", "BPI for X" }));
		jTableBPIDetails.setGridColor(new Color(102, 102, 102));
		jTableBPIDetails.setShowGrid(true);
	}

	/**
	 * Only switches panels; the cake inputs keep their values between visits.
	 */
	private void jMenuItemSurplusProcActionPerformed(ActionEvent evt) {
		jPanelRanked.setVisible(false);
		jPanelWeighted.setVisible(false);
		jPanelSurplus.setVisible(true);
	}

	private void jPanelSurplusComponentAdded(ContainerEvent evt) {
		jPanelSurplus.setVisible(false);
	}

	/**
	 * Enter in the length field revalidates the length and rewrites both lengths in the table.
	 * When both percentage cells are below 1 they are read as fractions, otherwise as percents.
	 * Length 8 with 50 and 50 gives 4.0 and 4.0, while 0.25 and 0.75 give 2.0 and 6.0. If only one
	 * cell is below 1, both are treated as percents.
	 */
	private void jTextFieldCakeLengthActionPerformed(ActionEvent evt) {
		if (!isParsableToFloat(jTextFieldCakeLength.getText()) || (isParsableToFloat(jTextFieldCakeLength
				.getText()) && Float
				.parseFloat(jTextFieldCakeLength.getText()) <= 0)) {
			JOptionPane.showMessageDialog(this,
					"Enter positive numerical value for cake length.",
					"Warning", JOptionPane.PLAIN_MESSAGE);
			return;
		}
		float l1 = 0;
		float l2 = 0;
		float p1 = 0;
		float p2 = 0;

		p1 = Float
				.parseFloat(jTableCakeProps.getModel().getValueAt(0, 1)
						.toString());
		p2 = Float
				.parseFloat(jTableCakeProps.getModel().getValueAt(1, 1)
						.toString());

		if (p1 < 1 && p2 < 1) { // proportion was used, so percentage is
								// fractional
			l1 = Float.parseFloat(jTextFieldCakeLength.getText()) * p1;
			l2 = Float.parseFloat(jTextFieldCakeLength.getText()) * p2;
		} else { // standard percentage is used
			l1 = Float.parseFloat(jTextFieldCakeLength.getText()) * p1 / 100;
			l2 = Float.parseFloat(jTextFieldCakeLength.getText()) * p2 / 100;
		}
		// The length cells hold Float.toString text, e.g. "4.0".
		jTableCakeProps.getModel().setValueAt(l1 + "", 0, 2);
		jTableCakeProps.getModel().setValueAt(l2 + "", 1, 2);

	}

	/**
	 * Runs when the table itself receives a key release. It recomputes both lengths from the
	 * current cake length, and when both percentage cells are fractions it rewrites them as
	 * percents (0.25 becomes "25.0"), so the next run takes the percent branch. It then rebuilds
	 * all four person labels from the flavour names in column 0.
	 */
	private void jTableCakePropsKeyReleased(KeyEvent evt) {
		float l1 = 0;
		float l2 = 0;
		float p1 = 0;
		float p2 = 0;

		p1 = Float
				.parseFloat(jTableCakeProps.getModel().getValueAt(0, 1)
						.toString());
		p2 = Float
				.parseFloat(jTableCakeProps.getModel().getValueAt(1, 1)
						.toString());

		if (p1 < 1 && p2 < 1) { // proportion was used, so percentage is
								// fractional. Make it a whole number for table.
			l1 = Float.parseFloat(jTextFieldCakeLength.getText()) * p1;
			l2 = Float.parseFloat(jTextFieldCakeLength.getText()) * p2;
			jTableCakeProps.getModel().setValueAt((p1 * 100) + "", 0, 1);
			jTableCakeProps.getModel().setValueAt((p2 * 100) + "", 1, 1);
		} else { // standard percentage is used
			l1 = Float.parseFloat(jTextFieldCakeLength.getText()) * p1 / 100;
			l2 = Float.parseFloat(jTextFieldCakeLength.getText()) * p2 / 100;
		}

		jTableCakeProps.getModel().setValueAt(l1 + "", 0, 2);
		jTableCakeProps.getModel().setValueAt(l2 + "", 1, 2);

		// jTextFieldPersonA
		@SuppressWarnings("unused")
		float rA = Float.parseFloat(jTextFieldPersonA.getText());
		// The labels are rebuilt from column 0, so renamed flavours appear in the person prompts.
		jLabelPersonA
				.setText("Person A values "
						+ jTableCakeProps.getModel().getValueAt(0, 0)
						+ " frosting");
		jLabelPersonAcont.setText("times as much as "
				+ jTableCakeProps.getModel().getValueAt(1, 0) + ".");
		// jTextFieldPersonB
		@SuppressWarnings("unused")
		float rB = Float.parseFloat(jTextFieldPersonB.getText());
		jLabelPersonB
				.setText("Person B values "
						+ jTableCakeProps.getModel().getValueAt(0, 0)
						+ " frosting");
		jLabelPersonBcont.setText("times as much as "
				+ jTableCakeProps.getModel().getValueAt(1, 0) + ".");
	}

	/**
	 * Draws the cake when the pane is clicked. A percentage sum other than 100 brings up a
	 * warning, but drawing continues with the given values. Everything is painted through the
	 * pane's Graphics rather than in a paint method, so the drawing lasts until Swing next
	 * repaints the pane; clicking again redraws it.
	 */
	private void jScrollPaneCakeMouseClicked(MouseEvent evt) {
		float p1 = 0;
		float p2 = 0;

		p1 = Float
				.parseFloat(jTableCakeProps.getModel().getValueAt(0, 1)
						.toString());
		p2 = Float
				.parseFloat(jTableCakeProps.getModel().getValueAt(1, 1)
						.toString());

		if (p1 + p2 != 100) {
			JOptionPane
					.showMessageDialog(this,
							"The percentages do not sum to 100%. Fix and try again.",
							"Warning", JOptionPane.PLAIN_MESSAGE);
		}

		// Clears the viewport area to white, starting two pixels in from the pane's edge.
		g1 = jScrollPaneCake.getGraphics();
		g1.setColor(Color.white);
		g1.fillRect(2, 2, jScrollPaneCake.getViewport().getWidth(),
				jScrollPaneCake.getViewport().getHeight());
		g1.setColor(Color.black);

		// The scale is 30 pixels per length unit, so the default length 8 with a 50/50 split gives
		// a 240-pixel cake divided 120 and 120. The outline width uses only the whole-number part
		// of the length, while the two parts use the full length.
		float lengthF = Float.parseFloat(jTextFieldCakeLength.getText());
		float lengthL = lengthF
				* 30
				* Float.parseFloat(jTableCakeProps.getModel().getValueAt(0, 1)
						.toString()) / 100;
		float lengthR = lengthF
				* 30
				* Float.parseFloat(jTableCakeProps.getModel().getValueAt(1, 1)
						.toString()) / 100;

		// With length 8 and a 33/67 split the parts are 79.2 and 160.8. These truncate to 79 + 160
		// = 239 against 240, so one pixel is added to the right part, which becomes 161.
		int lengthI = ((int) lengthF) * 30;

		// makes lengthL and lengthR add up to lengthI
		if (((int) lengthL) + ((int) lengthR) != lengthI) { // there is
																// roundoff error
			lengthR += 1;
		}

		// The outline starts at (20, 30), and the fills start one pixel inside it at (21, 31), so
		// the border stays visible. The second flavour name is placed at lengthI minus 5 pixels
		// per character, e.g. "butterscotch" lands at 240 - 60 = 180.
		g1.drawRect(20, 30, lengthI + 1, 151);
		g1.drawString(jTableCakeProps.getModel().getValueAt(0, 0).toString(),
				25, 20);
		g1.drawString(
				jTableCakeProps.getModel().getValueAt(1, 0).toString(),
				lengthI - 5
						* jTableCakeProps.getModel().getValueAt(1, 0)
								.toString().length(), 20);

		// The first flavour row fills the left part in dark brown and the second fills the right
		// part in light tan, each 150 pixels tall.
		g1.setColor(new Color(120, 80, 30));
		g1.fillRect(21, 31, (int) lengthL, 150); // left part of cake
		g1.setColor(new Color(250, 190, 140));
		g1.fillRect(21 + (int) lengthL, 31, (int) lengthR, 150); // right part
																	// of cake
		jScrollPaneCake.getViewport().paintComponents(g1);
	}

	/**
	 * Pressing Enter parses the ratio first, so a non-number throws NumberFormatException and
	 * leaves the labels as they were. Otherwise the Person A labels are rebuilt with the current
	 * flavour names.
	 */
	private void jTextFieldPersonAActionPerformed(ActionEvent evt) {
		@SuppressWarnings("unused")
		float rA = Float.parseFloat(jTextFieldPersonA.getText());
		jLabelPersonA
				.setText("Person A values "
						+ jTableCakeProps.getModel().getValueAt(0, 0)
						+ " frosting");
		jLabelPersonAcont.setText("times as much as "
				+ jTableCakeProps.getModel().getValueAt(1, 0) + ".");
	}

	/**
	 * Same as the Person A handler, for Person B's field and labels.
	 */
	private void jTextFieldPersonBActionPerformed(ActionEvent evt) {
		@SuppressWarnings("unused")
		float rB = Float.parseFloat(jTextFieldPersonB.getText());
		jLabelPersonB
				.setText("Person B values "
						+ jTableCakeProps.getModel().getValueAt(0, 0)
						+ " frosting");
		jLabelPersonBcont.setText("times as much as "
				+ jTableCakeProps.getModel().getValueAt(1, 0) + ".");
	}

	/**
	 * Picks the candidate with the most first preferences. Because the test is >=, a tie goes to
	 * the last of the tied rows: Candidates A, B, and C has A = 12 and B = 12, and B is reported.
	 * If every total is 0, the last candidate is reported.
	 */
	private void plurality(int row, int col, int[] firstPref, JTable tab) {
		msg += "<h4 align='center'><font face='Arial, Helvetica, sans-serif'>PLURALITY METHOD</font></h4>";

		int max = 0;
		int index = 0;
		for (int i = 0; i < firstPref.length; i++) {
			if (firstPref[i] >= max) {
				max = firstPref[i];
				index = i;
				jTextFieldPlurality.setText(tab.getModel().getValueAt(i, 0)
						.toString());
			}
		}

		msg += "<p>" + "Max of all 1st-preference votes = " + max + "</p><p>";

		// The explanation marks every tied candidate Yes, even though only one name is reported
		// above.
		for (int i = 0; i < firstPref.length; i++) {
			msg += "Is the " + tab.getModel().getValueAt(i, 0)
					+ " 1st-preference total the maximum? (";
			if (firstPref[i] >= max) {
				msg += "Yes, " + firstPref[i] + " = " + max + ")<br />";
			} else {
				msg += "No, " + firstPref[i] + " &lt; " + max + ")<br />";
			}
		}

		msg += "</p>" + "<p>"
				+ tab.getModel().getValueAt(index, 0)
				+ " is the plurality winner"
				+ ".</p><hr />";
	}

	/**
	 * A candidate wins only with more than half of all voters. The total is summed from the
	 * voter-count row and kept as a float so the half can be fractional: Fast Food has 33 voters,
	 * so 16.5 must be passed, and none of 10, 11 and 12 does. At most one candidate can pass,
	 * since two would need more than the whole.
	 */
	private void majority(int row, int col, int[] firstPref, JTable tab) {
		msg += "<h4 align='center'><font face='Arial, Helvetica, sans-serif'>MAJORITY METHOD</font></h4>";
		float sum = 0;
		int index = 0;

		for (int i = 1; i < col; i++) {
			sum += Integer.parseInt(tab.getModel().getValueAt(row - 1, i)
					.toString()); // the " - 1" takes care of the vote totals
		}

		msg += "<p>" + "Sum of all 1st-preference votes = " + sum + "</p><p>";

		for (int i = 0; i < firstPref.length; i++) {
			msg += "Is the " + tab.getModel().getValueAt(i, 0)
					+ " 1st-preference total &gt; sum/2? (";
			if (firstPref[i] > sum / 2) {
				index = i;
				jTextFieldMajority.setText(tab.getModel().getValueAt(i, 0)
						.toString());
				msg += "Yes, " + firstPref[i] + " &gt; " + sum / 2 + ")" + "<br />";
			} else {
				msg += "No, " + firstPref[i] + " &le; " + sum / 2 + ")" + "<br />";
			}
		}

		// Relies on processTable having cleared the field: an empty field after the loop means no
		// candidate passed.
		if (jTextFieldMajority.getText().equals("")) { // then there is no winner
			jTextFieldMajority.setText("no winner");
			msg += "</p><p>All 1st-preference totals are not greater than half the sum of all "
					+ "1st-preference votes, so there is no winner.</p><hr />";
		} else {
			msg += "</p>" + "<p>" + tab.getModel().getValueAt(index, 0)
					+ " is the majority winner" + ".</p><hr />";
		}

	}

	/**
	 * With vrs 0 this is the runoff method itself: it finds the two candidates with the most first
	 * preferences and decides between them. With any other vrs it plays one head-to-head match
	 * between rows ind1 and ind2 for pairwise, recording the winner in winCount instead of a text
	 * field. In both modes, each ballot column's voters go to whichever of the two ranks higher on
	 * that ballot.
	 */
	private void runoff(int row, int col, int ind1, int ind2, int vrs,
			int[] winCount, int[] firstPref, JTable tab) {
		if (vrs == 0) {
			msg += "<h4 align='center'><font face='Arial, Helvetica, sans-serif'>RUNOFF METHOD</font></h4>";

			int top1 = 0; // first top firstPref[]
			int top2 = 0; // second top firstPref[]

			// A single pass keeps the two largest totals, and the strict > means a tie keeps the
			// earlier row. For Fast Food this gives SUBWAY (12) as ind1 and McDonald's (11) as
			// ind2.
			for (int i = 0; i < firstPref.length; i++) {
				if (firstPref[i] > top1) {
					top2 = top1;
					ind2 = ind1;
					top1 = firstPref[i];
					ind1 = i;
				} else if (firstPref[i] > top2) {
					top2 = firstPref[i];
					ind2 = i;
				}
			}

			msg += "<p>" + tab.getModel().getValueAt(ind1, 0) + " and "
					+ tab.getModel().getValueAt(ind2, 0)
					+ " have the highest 1st-preference totals "
					+ "(" + firstPref[ind1] + " and " + firstPref[ind2]
					+ ", respectively).</p>";

			// Copies both finalists' rows, names included, into a two-row string table; the
			// original table is not changed.
			String[][] tempTable = new String[2][col];
			for (int i = 0; i < col; i++) {
				tempTable[0][i] = tab.getValueAt(ind1, i).toString();
				tempTable[1][i] = tab.getValueAt(ind2, i).toString();
			}

			msg += "<p><b>Reduced table:</b></p>" + "<table cellpadding='4' cellspacing='0' border='1'><tr>";
			for (int i = 0; i < col; i++) {
				msg += "<td>" + tempTable[0][i] + "</td>";
			}
			msg += "</tr><tr>";
			for (int i = 0; i < col; i++) {
				msg += "<td>" + tempTable[1][i] + "</td>";
			}
			msg += "</tr></table>";

			// In each ballot column the two remaining ranks are lowered together until the better
			// one is 1, keeping their order: ranks 3 and 2 become 2 and 1. Columns where either
			// row already shows 1 are left alone.
			for (int i = 1; i < col; i++) {
				int colMin = 1;
				if (!tempTable[0][i].equals("1")
						&& !tempTable[1][i].equals("1")) {
					if (Integer.parseInt(tempTable[0][i]) < Integer
							.parseInt(tempTable[1][i])) {
						colMin = Integer.parseInt(tempTable[0][i]);
					} else {
						colMin = Integer.parseInt(tempTable[1][i]);
					}
				}
				if (colMin > 1) { // that is, if neither is a '1'
					tempTable[0][i] = String.valueOf(Integer
							.parseInt(tempTable[0][i])
							- (colMin - 1));
					tempTable[1][i] = String.valueOf(Integer
							.parseInt(tempTable[1][i])
							- (colMin - 1));
				}
			}

			msg += "<p><b>Updated reduced table:</b></p><table cellpadding='4' cellspacing='0' border='1'><tr>";
			for (int i = 0; i < col; i++) {
				msg += "<td>" + tempTable[0][i] + "</td>";
			}
			msg += "</tr><tr>";
			for (int i = 0; i < col; i++) {
				msg += "<td>" + tempTable[1][i] + "</td>";
			}
			msg += "</tr></table>";

			int runoff1 = 0;
			int runoff2 = 0;

			// A column's voters go to the first row if it shows 1, otherwise to the second row.
			// For Fast Food the reduced columns give SUBWAY 4 + 7 + 5 = 16 and McDonald's 6 + 6 +
			// 5 = 17, so McDonald's wins the runoff.
			for (int i = 1; i < col; i++) {
				if (tempTable[0][i].equals("1")) {
					runoff1 += Integer.parseInt(tab.getModel()
							.getValueAt(row - 1, i).toString()); // the " - 1"
																	// takes
																	// care of
																	// the vote
																	// totals
				} else {
					runoff2 += Integer.parseInt(tab.getModel()
							.getValueAt(row - 1, i).toString()); // the " - 1"
																	// takes
																	// care of
																	// the vote
																	// totals
				}
			}

			msg += "<p><b>Updated 1st-preferences:</b><br />" + tempTable[0][0] + " = " + runoff1 + "<br />"
					+ tempTable[1][0] + " = " + runoff2 + "</p>";

			// Equal totals are reported as a tie rather than picking either side.
			if (runoff1 > runoff2) {
				jTextFieldRunoff.setText(tab.getModel().getValueAt(ind1, 0)
						.toString());
				msg += "<p>" + tab.getModel().getValueAt(ind1, 0) + " is the runoff winner" + ".</p><hr />";

			} else if (runoff1 < runoff2) {
				jTextFieldRunoff.setText(tab.getModel().getValueAt(ind2, 0)
						.toString());
				msg += "<p>" + tab.getModel().getValueAt(ind2, 0) + " is the runoff winner" + ".</p><hr />";

			} else {
				jTextFieldRunoff
						.setText("tie between "
								+ tab.getModel().getValueAt(ind1, 0)
										.toString()
								+ " and "
								+ tab.getModel().getValueAt(ind2, 0)
										.toString());
				msg += "<p>There is a tie between " + tab.getModel().getValueAt(ind1, 0) + " and "
						+ tab.getModel().getValueAt(ind2, 0) + ".</p><hr />";
			}

		} else {
			// The same reduction and tally as above, but on the pair chosen by pairwise and
			// without a heading.
			String[][] tempTable = new String[2][col];
			for (int i = 0; i < col; i++) {
				tempTable[0][i] = tab.getValueAt(ind1, i).toString();
				tempTable[1][i] = tab.getValueAt(ind2, i).toString();
			}

			msg += "<p><br />"
					+ "<b>Reduced table:</b></p><table cellpadding='4' cellspacing='0' border='1'><tr>";
			for (int i = 0; i < col; i++) {
				msg += "<td>" + tempTable[0][i] + "</td>";
			}
			msg += "</tr><tr>";
			for (int i = 0; i < col; i++) {
				msg += "<td>" + tempTable[1][i] + "</td>";
			}
			msg += "</tr></table>";

			for (int i = 1; i < col; i++) {
				int colMin = 1;
				if (!tempTable[0][i].equals("1")
						&& !tempTable[1][i].equals("1")) {
					if (Integer.parseInt(tempTable[0][i]) < Integer
							.parseInt(tempTable[1][i])) {
						colMin = Integer.parseInt(tempTable[0][i]);
					} else {
						colMin = Integer.parseInt(tempTable[1][i]);
					}
				}
				if (colMin > 1) { // that is, if neither is a '1'
					tempTable[0][i] = String.valueOf(Integer
							.parseInt(tempTable[0][i])
							- (colMin - 1));
					tempTable[1][i] = String.valueOf(Integer
							.parseInt(tempTable[1][i])
							- (colMin - 1));
				}
			}

			msg += "<p><br />"
					+ "<b>Updated reduced table:</b></p><table cellpadding='4' cellspacing='0' border='1'><tr>";
			for (int i = 0; i < col; i++) {
				msg += "<td>" + tempTable[0][i] + "</td>";
			}
			msg += "</tr><tr>";
			for (int i = 0; i < col; i++) {
				msg += "<td>" + tempTable[1][i] + "</td>";
			}
			msg += "</tr></table>";

			int runoff1 = 0;
			int runoff2 = 0;

			for (int i = 1; i < col; i++) {
				if (tempTable[0][i].equals("1")) {
					runoff1 += Integer.parseInt(tab.getModel()
							.getValueAt(row - 1, i).toString()); // the " - 1"
																	// takes
																	// care of
																	// the vote
																	// totals
				} else {
					runoff2 += Integer.parseInt(tab.getModel()
							.getValueAt(row - 1, i).toString()); // the " - 1"
																	// takes
																	// care of
																	// the vote
																	// totals
				}
			}

			msg += "<p><br />"
					+ "<b>Updated 1st-preferences:</b><br />" + tempTable[0][0] + " = " + runoff1 + "<br />"
					+ tempTable[1][0] + " = " + runoff2 + "</p>";

			// Only the winner of the match gains a point, and a tie leaves both counts unchanged,
			// so neither tied candidate can go on to beat every rival.
			if (runoff1 > runoff2) {
				winCount[ind1]++;
			} else if (runoff1 < runoff2) {
				winCount[ind2]++;
			} // no wins counted for tie!!!
		}
	}

	/**
	 * Plays one head-to-head match for every pair of candidates with i < j, through runoff in
	 * match mode, then looks for a candidate that won all of its n - 1 matches. For Fast Food the
	 * first match, KFC against McDonald's, goes to KFC 17 to 16. At most one candidate can win
	 * every match, because two such candidates would each have had to beat the other.
	 */
	private void pairwise(int row, int col, int[] firstPref, JTable tab) {
		msg += "<h4 align='center'><font face='Arial, Helvetica, sans-serif'>PAIRWISE-COMPARISON METHOD</font></h4>";

		int index = 0;
		String tmpMsg = "";

		int[] winner = new int[row - 1];
		int[] winCount = new int[row - 1];

		for (int i = 0; i < firstPref.length; i++) {
			winner[i] = 0;
			winCount[i] = 0;
		}

		for (int i = 0; i < firstPref.length - 1; i++) {
			for (int j = i + 1; j < firstPref.length; j++) {
				msg += "<table cellpadding='4' cellspacing='0' border='1'>"
						+ "<tr><th>Performing runoff of "
						+ tab.getModel().getValueAt(i, 0) + " and "
						+ tab.getModel().getValueAt(j, 0) + "</th></tr>"
						+ "<tr><td>";
				runoff(row, col, i, j, 1, winCount, firstPref, tab);
				msg += "</td></tr></table><p>&nbsp;</p>";
			}
		}

		// winCount.length is the number of candidates, so n - 1 wins means beating everyone. The
		// empty-field check below depends on processTable having cleared the field.
		for (int i = 0; i < firstPref.length; i++) {
			if (winCount[i] == winCount.length - 1) {
				jTextFieldPairwise.setText(tab.getModel().getValueAt(i, 0)
						.toString());
				tmpMsg = "<p>" + tab.getModel().getValueAt(i, 0) + " is the pairwise winner" + ".</p><hr />";
			}
		}

		if (jTextFieldPairwise.getText().equals("")) {
			jTextFieldPairwise
					.setText("there is no winner since no candidate beats every other candidate");
			tmpMsg = "<p>There is no winner since no candidate beats every other candidate.</p><hr />";
		}

		msg += "<p><b>Total number of runoff wins:</b><br />";
		for (int i = 0; i < row - 1; i++) {
			msg += tab.getModel().getValueAt(i, 0) + " = " + winCount[i] + "<br />";
		}
		msg += "</p>" + tmpMsg;
	}

	/**
	 * Points per ballot are row minus rank, where row also counts the voter row, so with n
	 * candidates rank 1 earns n points and rank n earns 1. Each candidate's points are summed over
	 * the columns, weighted by each column's voter count. For Fast Food (row 4), KFC earns 3x6 +
	 * 3x4 + 2x6 + 2x7 + 1x5 + 1x5 = 66. McDonald's and SUBWAY also reach 66, so the result is a
	 * tie.
	 */
	private void pointsForPref(int row, int col, JTable tab) {
		msg += "<h4 align='center'><font face='Arial, Helvetica, sans-serif'>"
				+ "<b>POINTS-FOR-PREFERENCES METHOD</b></font></h4><p>Note that this "
				+ "method currently uses a points allotment that gives the lowest "
				+ "rating 1&nbsp;point, and each higher rating 1&nbsp;point more "
				+ "than the previous.</p>";

		int max = 0;
		int maxCount = 0;
		int maxIndex = 0;
		String tie = "N";

		int[] pointsTotal = new int[row - 1];

		for (int i = 0; i < pointsTotal.length; i++) {
			pointsTotal[i] = 0;
		}

		// Ranks are parsed as they stand and are not checked against the candidate count, so the
		// points follow directly from the numbers typed.
		for (int i = 0; i < pointsTotal.length; i++) {
			for (int j = 1; j < col; j++) {
				pointsTotal[i] += Integer
						.parseInt(tab.getModel().getValueAt(row - 1, j)
								.toString())
						* (row - Integer.parseInt(tab.getModel()
								.getValueAt(i, j).toString()));
			}
		}

		msg += "<p><b>Total points based on number of votes:</b><br />";

		for (int i = 0; i < pointsTotal.length; i++) {
			if (pointsTotal[i] >= max) {
				max = pointsTotal[i];
			}
			msg += tab.getModel().getValueAt(i, 0) + " has " + pointsTotal[i] + " points.<br />";
		}

		msg += "</p><p>Maximum number of points = " + max + "</p>";

		// A second pass counts how many candidates reach the maximum; more than one means a tie,
		// and no winner is named.
		for (int i = 0; i < pointsTotal.length; i++) {
			if (pointsTotal[i] == max) {
				maxCount++;
				maxIndex = i;
				if (maxCount > 1) {
					tie = "Y";
				}
			}
		}

		if (tie.equals("Y")) {
			jTextFieldPointsForPref.setText("there is a tie, so no winner");
			msg += "<p>There is a tie, so there is no winner.</p><hr />";
		} else {
			jTextFieldPointsForPref.setText(tab.getModel()
					.getValueAt(maxIndex, 0).toString());
			msg += "<p>" + tab.getModel().getValueAt(maxIndex, 0) + " is the winner with " + max + " points"
					+ ".</p><hr />";
		}

	}

	/**
	 * Recursive instant runoff on a string copy of the table. Each call tests for a majority of
	 * all voters. If there is none, it drops the row with the fewest first preferences, renumbers
	 * the ranks, recomputes first preferences and calls itself on the smaller table. row is the
	 * current table's row count including the voter row, tempRow is the number of candidate rows,
	 * and the JTable itself is never changed.
	 */
	private void irv(int row, int col, int tempRow, int[] firstPref,
			String[][] tab) {
		float sum = 0;

		for (int i = 1; i < col; i++) {
			sum += Integer.parseInt(tab[row - 1][i]);
		}

		msg += "<p><b>Determine if there is a majority winner:</b><br />";
		for (int i = 0; i < firstPref.length; i++) {
			// More than half of all voters is required, with sum kept as a float so the half can
			// be fractional.
			if (firstPref[i] > sum / 2) {
				jTextFieldInstantRunoff.setText(tab[i][0]);
				msg += tab[i][0] + " is the majority winner" + ". (" + firstPref[i] + " &gt; " + sum / 2 + ")</p>"
						+ "</td></tr></table>";

			}
		}

		if (jTextFieldInstantRunoff.getText().equals("")) {
			msg += "There is no majority winner.</p><p>&nbsp;</p>" + "<table cellpadding='4' cellspacing='0' border='1'><tr><th>"
					+ "Create new table by removing the row with fewest 1st-preference votes."
					+ "</th></tr><tr><td>";

			// Ties for fewest go to the last such row, because the test is <=. For Fast Food (10,
			// 11, 12), KFC is removed.
			int min = firstPref[0];
			int minIndex = 0;
			String rowReached = "N";
			String[][] tempTable = new String[tempRow][col];

			for (int j = 0; j < firstPref.length; j++) {
				if (firstPref[j] <= min) {
					min = firstPref[j];
					minIndex = j;
				}
			}

			// Copies every row except minIndex, moving later rows up by one. The new table has
			// tempRow rows, the last of which holds the voter counts.
			for (int j = 0; j < tempRow; j++) {
				for (int k = 0; k < col; k++) {
					if (j == minIndex) {
						rowReached = "Y";
					}
					if (rowReached.equals("N")) {
						tempTable[j][k] = tab[j][k];
					} else {
						tempTable[j][k] = tab[j + 1][k];
					}
				}
			}

			msg += "<p><br />" + "<b>Reduced table:</b></p>" + "<table cellpadding='4' cellspacing='0' border='1'>";
			for (int j = 0; j < tempRow - 1; j++) {
				msg += "<tr>";
				for (int i = 0; i < col; i++) {
					msg += "<td>" + tempTable[j][i] + "</td>";
				}
				msg += "</tr>";
			}
			msg += "</table>";

			// For each ballot column, the remaining ranks are lowered together by (smallest - 1)
			// so the best becomes 1 again; colMin starts above any rank the table can hold. After
			// KFC leaves Fast Food, the first column's ranks 2 and 3 become 1 and 2.
			for (int k = 1; k < col; k++) {
				int colMin = tempRow + 1;
				for (int j = 0; j < tempRow - 1; j++) {
					if (Integer.parseInt(tempTable[j][k]) < colMin) {
						colMin = Integer.parseInt(tempTable[j][k]);
					}
				}
				if (colMin > 1) { // if no value in this column is '1'
					for (int j = 0; j < tempRow - 1; j++) {
						tempTable[j][k] = String.valueOf(Integer
								.parseInt(tempTable[j][k])
								- (colMin - 1));
					}
				}
			}

			msg += "<p>" + "<br />" + "<b>Updated table (fix columns no longer having '1' entry):</b></p>" + "<table cellpadding='4' cellspacing='0' border='1'>";
			for (int j = 0; j < tempRow - 1; j++) {
				msg += "<tr>";
				for (int i = 0; i < col; i++) {
					msg += "<td>" + tempTable[j][i] + "</td>";
				}
				msg += "</tr>";
			}
			msg += "</table>";

			int[] newFirstPref = new int[tempRow - 1];
			for (int j = 0; j < newFirstPref.length; j++) {
				newFirstPref[j] = 0;
			}

			// New first preferences are read from the voter-count row, now at index tempRow - 1.
			// For Fast Food this gives McDonald's 6 + 6 + 5 = 17 and SUBWAY 4 + 7 + 5 = 16, and
			// the next call finds 17 > 16.5.
			for (int j = 0; j < newFirstPref.length; j++) {
				for (int k = 1; k < col; k++) {
					if (tempTable[j][k].equals("1")) {
						newFirstPref[j] += Integer
								.parseInt(tempTable[tempRow - 1][k]); // tempRow
																		// - 1
																		// was
																		// passed
																		// in as
																		// tempRow
																		// and
																		// thus
																		// row
																		// also
					}
				}
			}

			msg += "<p>" + "<br />" + "<b>New 1st-Preferences:</b><br />";
			for (int i = 0; i < newFirstPref.length; i++) {
				msg += tempTable[i][0] + " = " + newFirstPref[i] + "<br />";
			}
			msg += "</p></td></tr></table>";

			// Each call removes one candidate, so the recursion stops once someone holds a
			// majority. With a positive voter total, a lone remaining candidate holds every vote
			// and therefore wins.
			irv(row - 1, col, tempRow - 1, newFirstPref, tempTable);
		}
	}

	/**
	 * Validates the table before analysis. Every cell must be filled, the ranks within each ballot
	 * column must be distinct (the voter-count row is excluded), and no two ballot columns may be
	 * identical. The method shows a warning and returns false on the first problem found. It checks
	 * that ranks and voter counts are whole numbers, but not that ranks run from 1 to the number
	 * of candidates.
	 */
	private boolean checkTable(int row, int col, JTable tab) {
		// Column 0, the names, is only checked for null. Nulls come from new rows, new columns and
		// unfilled sample cells.
		for (int i = 0; i < row; i++) {
			for (int j = 0; j < col; j++) {
				if (tab.getModel().getValueAt(i, j) == null) {
					JOptionPane.showMessageDialog(this,
							"Completely fill out the table, then try again.",
							"Warning", JOptionPane.PLAIN_MESSAGE);
					return false;
				}
				if (j > 0
						&& !isParsableToInt(tab.getModel().getValueAt(i, j)
								.toString())) {
					JOptionPane.showMessageDialog(this,
							"Enter whole numbers for all ranks and voter counts, then try again.",
							"Warning", JOptionPane.PLAIN_MESSAGE);
					return false;
				}
			}
		}
		// Pairs j < k range over the candidate rows only, comparing the cell text within each
		// ballot column.
		for (int i = 1; i < col; i++) {
			for (int j = 0; j < row - 2; j++) {
				for (int k = j + 1; k < row - 1; k++) {
					if (tab.getModel().getValueAt(j, i).toString()
							.equals(tab.getModel().getValueAt(k, i).toString())) {
						JOptionPane
								.showMessageDialog(
										this,
										"Ranks within at least one ranking are not "
												+ "unique. Fix, then try again.",
										"Warning", JOptionPane.PLAIN_MESSAGE);
						return false;
					}
				}
			}
		}
		// Two ballot columns count as duplicates when their candidate ranks match cell for cell.
		// Voter counts are not compared, so equal ballots with different counts are still
		// rejected. Arrays.equals compares each pair of cells with equals.
		Object[] ranking1 = new Object[row - 1];
		Object[] ranking2 = new Object[row - 1];
		for (int i = 1; i < col - 1; i++) {
			for (int j = 0; j < row - 1; j++) {
				ranking1[j] = tab.getModel().getValueAt(j, i);
			}
			for (int k = i + 1; k < col; k++) {
				for (int l = 0; l < row - 1; l++) {
					ranking2[l] = tab.getModel().getValueAt(l, k);
				}
				if (Arrays.equals(ranking1, ranking2)) {
					JOptionPane
							.showMessageDialog(
									this,
									"At least two rankings are not unique. Fix, then try again.",
									"Warning", JOptionPane.PLAIN_MESSAGE);
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Order matters here. The six result fields are cleared first, because majority, pairwise and
	 * IRV treat an empty field as meaning no winner was found, and msg is reset so the report
	 * covers this run only. Validation comes before any counting, because the counting methods
	 * parse cells without checks.
	 */
	private void processTable(JTable tab) {
		jTextFieldPlurality.setText("");
		jTextFieldMajority.setText("");
		jTextFieldRunoff.setText("");
		jTextFieldPairwise.setText("");
		jTextFieldPointsForPref.setText("");
		jTextFieldInstantRunoff.setText("");
		msg = "<html><head><title>Voting Analysis Details</title></head>"
				+ "<body>"
				+ "<h3 align='center'><font face='Arial, Helvetica, sans-serif'><b>VOTE ANALYSIS "
				+ "DETAILS</b></font></h3>";

		// Placeholder winCount for runoff's vrs 0 mode, which never touches it.
		int[] dummy = new int[1]; // used as placeholder
		dummy[0] = 0;

		int row = tab.getModel().getRowCount();
		int col = tab.getModel().getColumnCount();

		if (!checkTable(row, col, tab)) {
			return;
		}

		int[] firstPref = new int[row - 1];

		for (int i = 0; i < firstPref.length; i++) {
			firstPref[i] = 0;
		}

		// A candidate's first preferences are the voter counts of every column where its rank is
		// exactly "1". Fast Food gives 10, 11 and 12.
		for (int i = 0; i < firstPref.length; i++) {
			for (int j = 1; j < col; j++) {
				if (tab.getModel().getValueAt(i, j).toString().equals("1")) {
					firstPref[i] += Integer.parseInt(tab.getModel()
							.getValueAt(row - 1, j).toString()); // the " - 1"
																	// takes
																	// care of
																	// the vote
																	// totals
				}
			}
		}

		msg += "<p><b>1st-Preferences:</b><br />";
		for (int i = 0; i < firstPref.length; i++) {
			msg += tab.getModel().getValueAt(i, 0) + " = " + firstPref[i] + "<br />";
		}
		msg += "</p><hr />";

		// A snapshot of the whole table as strings for IRV, which removes rows only from its own
		// copies.
		String[][] tempTable = new String[row][col];
		for (int i = 0; i < row; i++) {
			for (int j = 0; j < col; j++) {
				tempTable[i][j] = tab.getModel().getValueAt(i, j).toString();
			}
		}

		// The methods run in the same order as the result rows on screen, and each appends its
		// section to msg in that order.
		plurality(row, col, firstPref, tab);

		majority(row, col, firstPref, tab);

		runoff(row, col, 0, 0, 0, dummy, firstPref, tab);

		pairwise(row, col, firstPref, tab);

		pointsForPref(row, col, tab);

		msg += "<h4 align='center'><font face='Arial, Helvetica, sans-serif'>"
				+ "<b>INSTANT RUNOFF VOTING (IRV) METHOD</b></font></h4>";
		irv(row, col, row - 1, firstPref, tempTable);

		msg += "<p>&nbsp;</p>" + "</body></html>";
	}

	/**
	 * @param args
	 *            the command line arguments
	 */
	public static void main(String args[]) {
		// Builds and shows the window on the event dispatch thread, where Swing components are
		// meant to be created.
		EventQueue.invokeLater(new Runnable() {
			@Override
			public void run() {
				new VotingWindow().setVisible(true);
			}
		});
	}

	/**
	 * Entry point through ActionInterface: act 1 opens the ranked-choice panel and act 2 the
	 * weighted panel, each with a matching title, and any other value does nothing. The handlers
	 * are passed a null event, which they never read.
	 */
	@Override
	public void go(int act, String name) {
		switch (act) {
		case 1: // Ranked-Choice Voting
			setTitle("Ranked-Choice Voting");
			jMenuItemRankedChoiceVotingActionPerformed(null);
			break;
		case 2: // Weighted Voting
			setTitle("Weighted Voting");
			jMenuItemWeightedVotingActionPerformed(null);
			break;
		default:
			break;
		}
	}
}
