/*
 * Provides the Swing header where the user picks the serial port, baud rate, ModBus address, motor
 * type, motor model and control mode, and it runs a chained sequence of device reads. Each read
 * step creates a GetParameter request, starts it and registers this panel as its receive listener.
 * receive() then tells which step the reply belongs to by checking which request field is still
 * non-null, in the order version, basic, model, modus, mode write, boot info. It clears that field
 * and starts the next step. Failed replies are retried using one shared counter, and the final
 * outcome goes to readyReadListener through readyRead. Type and model changes are reported to
 * readyChangeListener through readyTypeModel.
 */
package meltalin.Gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import meltalin.Com.ReadyListener;
import meltalin.Com.ReceiveListener;
import meltalin.Com.Serial.PortControl;
import meltalin.Derby.DBMotorModel;
import meltalin.Derby.DBMotorPara;
import meltalin.Derby.DBMotorType;
import meltalin.Derby.DBUser;
import meltalin.Derby.DBUserMotorModelRel;
import meltalin.Function.GetBootInfo;
import meltalin.Function.GetParameter;
import meltalin.Function.SetParameter;
import meltalin.Gui.Common.MyMessageBox;
import meltalin.Gui.Common.MyTextField;
import meltalin.Gui.Common.SelectPort;
import meltalin.Gui.MotorSteuerung.MotorSteuerungPanel;
import meltalin.Gui.MotorSteuerung.MotorSteuerung_BHL.MotorSteuerungBHLPanel;
import meltalin.Gui.Online.OnlineChart.OnlineChartFrame;
import meltalin.Motor.MotorDB;
import meltalin.Para.MotorPara;
import meltalin.Para.Para;
import meltalin.Para.ProtokollParaList;
import meltalin.Tools.BitTool;

public class HeaderPanel extends JPanel implements ReceiveListener {
	private static final long serialVersionUID = -5981388466647350070L;
	/**
	 * Supplies every localized label, title and message text used by the panel.
	 */
	public ResourceBundle res = java.util.ResourceBundle.getBundle("res.Res");
	private JPanel modbusPanel;
	private JPanel versionPanel;
	private JPanel modusPanel;
	private JPanel motorPanel;
	public boolean firstRead = true;
	public MyTextField tFModBusAdr;
	JLabel lbError;
	JLabel lblLogo;
	JLabel lblFoto;
	JButton jBWrite;
	SelectPort selectPort;
	JComboBox selectBaud;
	/**
	 * Receives the overall result of a read chain, or true straight away when a start method finds
	 * its request already pending.
	 */
	ReadyListener readyReadListener = null;

	/**
	 * Told by readyTypeModel whether both a motor type and a motor model are known and their
	 * parameters were loaded.
	 */
	ReadyListener readyChangeListener = null;
	/**
	 * While one of these request fields is non-null, receive() treats incoming data as the reply
	 * to that request; each is set back to null once its reply has been handled.
	 */
	GetParameter getParameterVersion = null;
	GetParameter getParameterBasic = null;
	GetParameter getParameterModel = null;
	GetParameter getParameterModus = null;
	SetParameter setParameterModus = null;
	GetBootInfo getBootInfo = null;

	BootInfoDialog bootInfoDialog = null;

	private JTextField tfVersion;
	MotorPara paraCustomerNr = new MotorPara();
	MotorPara paraSerNr = new MotorPara();
	MotorPara paraDeviceType = new MotorPara();
	MotorPara paraPlatineType = new MotorPara();
	MotorPara paraMotortype = new MotorPara();
	MotorPara paraVersion = new MotorPara();
	MotorPara paraModus = new MotorPara();
	MotorPara paraModel = new MotorPara();
	DBMotorType dbMotorType = null;
	DBMotorModel dbMotorModel = null;
	/**
	 * Refreshed from the address field whenever a read starts; the mode write and the boot info
	 * request reuse the value from the last read.
	 */
	int modBusAdr = 0;
	/**
	 * All read steps share count, which is reset to 0 after each good reply. With retries = 3,
	 * failures at count 0, 1 and 2 are resent, and the fourth failure (3 < 3 is false) ends the
	 * chain with readyRead(false).
	 */
	int retries = 3;
	int count = 0;
	JLabel lblVersion;
	JLabel lblSerNr;
	JComboBox cBType;
	JComboBox cBModel;
	JComboBox cBModus;
	/**
	 * When true, the basic and mode reads use the default parameter list instead of address 0 or
	 * the current list.
	 */
	boolean automaticRead = false;
	/**
	 * Setting isHPath skips type detection in the basic reply; isErkennung is set by the detection
	 * button and consumed by that reply.
	 */
	boolean isHPath = false;
	boolean isErkennung = false;
	/**
	 * Item order in selectBaud follows this array, so a saved baud rate can be matched to a combo
	 * index.
	 */
	int baudrates[] = {9600, 19200};

	/**
	 * Loads the last online address before the widgets are built; any exception from building them
	 * is only printed.
	 */
	public HeaderPanel() {
		modBusAdr = Para.getDefault().getLastModBusAdrOnline();
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void jbInit() throws Exception {
		// Null layout: every child is placed by the absolute bounds given in the panel builders.
		setLayout(null);
		setMinimumSize(new Dimension(800, 750));
		
		add(getKommunikationPanel());
		add(getMotorPanel());
		add(getVersionPanel());
		add(getModusPanel());
		getLogo();
		getFoto();
		
		JButton btnErkennung = new JButton(res.getString("HeaderPanel.btnErkennung.text"));
		btnErkennung.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				// The flag must be set before the read starts, because the later basic reply uses
				// it to choose the type detection path.
				isErkennung = true;				
				startVersionRead(true);
			}
		});
		btnErkennung.setBounds(10, 78, 220, 32);
		add(btnErkennung);		
	}
	
	/**
	 * Removes the previous label first, so repeated calls from readyTypeModel do not stack labels;
	 * if no image is configured, no new label is added.
	 */
	public void getLogo(){
		if(lblLogo != null){
			remove(lblLogo);
		}
		BufferedImage bi = Para.getDefault().getBufferedImageLogo();
		if (bi != null) {
			lblLogo = new JLabel();
			lblLogo.setBounds(15, 15, 220, 55);
			add(lblLogo);
			lblLogo.setIcon(new ImageIcon(bi));
		}		
	}
	
	public void getFoto(){
		if(lblFoto != null){
			remove(lblFoto);
		}
		BufferedImage bi = Para.getDefault().getBufferedImageFoto();
		if (bi != null) {
			lblFoto = new JLabel();
			lblFoto.setBounds(816, 14, 180, 100);
			add(lblFoto);
			lblFoto.setIcon(new ImageIcon(bi));
		}		
	}	

	/**
	 * Built lazily, once; later calls return the same panel.
	 */
	protected JPanel getKommunikationPanel() {
		if (modbusPanel == null) {
			modbusPanel = new JPanel();
			modbusPanel.setLayout(null);
			modbusPanel.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), res.getString("kommunikation"), TitledBorder.LEADING, TitledBorder.TOP, null, null));
			modbusPanel.setBounds(232, 9, 138, 105);

			tFModBusAdr = new MyTextField(1, 247);
			tFModBusAdr.setBounds(105, 68, 27, 26);
			modbusPanel.add(tFModBusAdr);
			tFModBusAdr.setColumns(10);
			tFModBusAdr.setText(""+Para.getDefault().getLastModBusAdrOnline());

			JLabel lblNewLabel = new JLabel(res.getString("adr"));
			lblNewLabel.setHorizontalAlignment(SwingConstants.RIGHT);
			lblNewLabel.setBounds(94, 55, 36, 14);
			modbusPanel.add(lblNewLabel);
			
			selectPort = new SelectPort();
			selectPort.setBounds(7, 34, 99, 27);
			// If the saved port cannot be selected, whatever port the selector now shows is saved
			// in its place.
			if(!selectPort.select(Para.getDefault().getComPort())){
				setSelectedPort();
			}
			selectPort.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent arg0) {
					setSelectedPort();
				}
			});
			modbusPanel.add(selectPort);
			
			selectBaud = new JComboBox();
			selectBaud.setBounds(7, 67, 99, 27);
			for(int b : baudrates){
				// Both configured rates are below 100000, so every item reads "<rate> baud", which
				// is the form setSelectedBaud parses.
				if(b < 100000){
					selectBaud.addItem(""+b+" baud");
				} else {
					selectBaud.addItem(""+b+"bd");
				}
			}
			// If the saved rate is not in baudrates, the combo keeps its default selection, the
			// first item added.
			int b = Para.getDefault().getBaud();
			for(int i=0; i<baudrates.length; i++){
				if(b == baudrates[i]){
					selectBaud.setSelectedIndex(i);
					break;
				}
			}
			selectBaud.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent arg0) {
					setSelectedBaud();
				}
			});
			modbusPanel.add(selectBaud);
			
			// Kept hidden until readyRead(false) shows it after a failed read chain.
			lbError = new JLabel(res.getString("adrok"));
			lbError.setVerticalAlignment(SwingConstants.BOTTOM);
			lbError.setBounds(10, 18, 130, 14);
			modbusPanel.add(lbError);
			lbError.setForeground(Color.RED);
			lbError.setHorizontalAlignment(SwingConstants.CENTER);
			lbError.setVisible(false);
		}
		return modbusPanel;
	}
	
	/**
	 * Persists the chosen port at once; a null selection saves nothing.
	 */
	void setSelectedPort(){
		PortControl sel = selectPort.getSelected();
		if(sel != null){
			Para.getDefault().setComPort(sel.getName());
			Para.getDefault().setPara();
		}
	}
	
	/**
	 * Cuts the number out of the item text: "19200 baud" gives indexOf("baud") = 6 and
	 * substring(0, 5) = "19200". If parsing fails, baud stays 0 and nothing is saved.
	 */
	void setSelectedBaud(){
		String sel = (String)selectBaud.getSelectedItem();
		int endIndex = sel.indexOf("baud");
		int baud = 0;
		try{
			baud = new Integer(sel.substring(0, endIndex-1));
		} catch(NumberFormatException e){}
		if(baud != 0){
			Para.getDefault().setBaud(baud);
			Para.getDefault().setPara();
		}
	}

	protected JPanel getVersionPanel() {
		if (versionPanel == null) {
			versionPanel = new JPanel();
			versionPanel.setLayout(null);
			versionPanel.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), res.getString("information"), TitledBorder.LEFT, TitledBorder.TOP, null, null));
			versionPanel.setBounds(589, 9, 106, 105);

			// Read-only display, filled with the software version from the version or basic reply.
			tfVersion = new JTextField();
			tfVersion.setEnabled(false);
			tfVersion.setHorizontalAlignment(SwingConstants.CENTER);
			tfVersion.setEditable(false);
			tfVersion.setBounds(56, 20, 41, 26);
			versionPanel.add(tfVersion);

			lblVersion = new JLabel(res.getString("HeaderPanel.lblVersion.text"));
			lblVersion.setHorizontalAlignment(SwingConstants.RIGHT);
			lblVersion.setBounds(8, 25, 42, 14);
			versionPanel.add(lblVersion);

			// Filled with the serial number in hex once a basic read succeeds.
			lblSerNr = new JLabel("");
			lblSerNr.setHorizontalAlignment(SwingConstants.CENTER);
			lblSerNr.setBounds(10, 50, 87, 14);
			versionPanel.add(lblSerNr);

			JButton btnBootinfo = new JButton(res.getString("HeaderPanel.btnBootinfo.text"));
			btnBootinfo.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent arg0) {
					// The boot info request is sent with the CMD_MCU_RESET command, so it runs
					// only after the user confirms.
					if(MyMessageBox.showConfirmDialog(null, res.getString("startbootinfo"), res.getString("bootinfo"), JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION){
						startBootInfo();						
					}
				}
			});
			btnBootinfo.setBounds(10, 68, 87, 26);
			versionPanel.add(btnBootinfo);
		}
		return versionPanel;
	}

	protected JPanel getMotorPanel() {
		if (motorPanel == null) {
			motorPanel = new JPanel();
			motorPanel.setLayout(null);
			motorPanel.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "Motor", TitledBorder.LEFT, TitledBorder.TOP, null, null));
			motorPanel.setBounds(370, 9, 220, 105);

			cBType = new JComboBox();
			cBType.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					// JComboBox fires DESELECTED for the old item after the new one is already
					// selected, so getSelectedItem here returns the new type. A first selection
					// with nothing previously selected fires no DESELECTED.
					if( e.getStateChange() == ItemEvent.DESELECTED){
						dbMotorType = DBMotorType.findByDescription(MotorDB.getFactory(), (String)cBType.getSelectedItem());
     					// The model list is rebuilt for the new type, and motor control and the
     					// live chart are stopped, because their parameters belong to the old type.
     					refreshModelComboBox();
     					MotorSteuerungPanel.setStarted(false);
     					MotorSteuerungBHLPanel.setStarted(false);
             			if(OnlineChartFrame.started){
            				OnlineChartFrame.stopChart();
            			}
					}
				}
			});
			cBType.setBounds(47, 32, 166, 27);
			motorPanel.add(cBType);

			cBModel = new JComboBox();
			cBModel.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					if( e.getStateChange() == ItemEvent.DESELECTED){
						String sel = (String)cBModel.getSelectedItem();
						// After refreshModelComboBox empties and refills the list, there may be no
						// selection; in that case the first entry is used and selected.
						if(sel == null && cBModel.getSelectedIndex() < 0 && cBModel.getItemCount() > 0){
							sel = (String)cBModel.getItemAt(0);
							cBModel.setSelectedIndex(0);
						}
						dbMotorModel = DBMotorModel.findByDescription(MotorDB.getFactory(), sel);
						MotorSteuerungPanel.setStarted(false);
						MotorSteuerungBHLPanel.setStarted(false);
						// Loads the database parameters for the new type and model pair and
						// notifies readyChangeListener.
						readyTypeModel();
             			if(OnlineChartFrame.started){
            				OnlineChartFrame.stopChart();
            			}
					}
				}
			});
			cBModel.setBounds(47, 67, 166, 27);
			motorPanel.add(cBModel);

			JLabel lblModel = new JLabel(res.getString("HeaderPanel.lblModell.text"));
			lblModel.setHorizontalAlignment(SwingConstants.RIGHT);
			lblModel.setBounds(5, 73, 40, 14);
			motorPanel.add(lblModel);

			JLabel lblTyp = new JLabel(res.getString("HeaderPanel.lblTyp.text_1"));
			lblTyp.setHorizontalAlignment(SwingConstants.RIGHT);
			lblTyp.setBounds(5, 38, 40, 14);
			motorPanel.add(lblTyp);

			// Typen suchen und in ComboBox eintragen
			DBMotorType type = DBMotorType.get(MotorDB.getFactory(), 0);
			// Type id 0 is always offered first, followed by the types linked to the current user.
			if(type != null){
				cBType.addItem(type.getDescription());
			}
			DBUser user = Para.getDefault().getUser();
			List <DBUserMotorModelRel> list = DBUserMotorModelRel.getTypes(user);
			for(DBUserMotorModelRel rel:list){
				type = DBMotorType.get(MotorDB.getFactory(), rel.getDbMotorTypeId());
				cBType.addItem(type.getDescription());
			}
		}
		return motorPanel;
	}

	protected JPanel getModusPanel() {
		if (modusPanel == null) {
			modusPanel = new JPanel();
			modusPanel.setLayout(null);
			modusPanel.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), res.getString("modus"), TitledBorder.LEFT, TitledBorder.TOP, null, null));
			modusPanel.setBounds(695, 9, 119, 105);

			cBModus = new JComboBox();
			// The blank first entry moves the mode texts to indices 1 and 2, the mapping that
			// getAktModus and the mode reply rely on.
			cBModus.addItem("");
			for(String s:Para.modusTexts){
				cBModus.addItem(s);
			}
			cBModus.setBounds(10, 32, 100, 27);
			cBModus.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					String s = (String)cBModus.getSelectedItem();
					// Choosing the blank entry disables writing. The button is enabled only in
					// receive(), after a mode reply of 0 or 7.
					if(s == null || s.length() == 0){
						jBWrite.setEnabled(false);
					}
				}
			});
			modusPanel.add(cBModus);

			jBWrite = new JButton();
			jBWrite.setBounds(10, 64, 100, 30);
			jBWrite.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent arg0) {
					startModusWrite();
				}
			});
			jBWrite.setText(res.getString("schreiben"));
			jBWrite.setEnabled(false);
			modusPanel.add(jBWrite);
		}
		return modusPanel;
	}

	public void setVerionSernrVisible(boolean visible) {
		versionPanel.setVisible(visible);
	}

	/**
	 * With allways true, a new version request always replaces any pending one. Otherwise a
	 * request starts only if none is pending; if one is pending, the listener is told ready and
	 * false is returned. A non-numeric address text makes new Integer throw NumberFormatException.
	 */
	public boolean startVersionRead(boolean allways){
		boolean ret = true;
		if(allways || getParameterVersion == null){
			modBusAdr = new Integer(tFModBusAdr.getText());
			getParameterVersion = new GetParameter(modBusAdr,
					Para.getDefault().getMotorParaList().searchShortBezInDefault("SOFTWARE_VERSION"));
			getParameterVersion.start();
			getParameterVersion.setReceiveListener(this);
		} else {
			if (readyReadListener != null) {
				readyReadListener.isReady(true);
			}
			ret = false;
		}
		return ret;
	}
	
	/**
	 * Same gating as startVersionRead. automaticRead decides whether the default parameter list or
	 * address 0 is requested.
	 */
	public boolean startBasicRead(boolean allways){
		boolean ret = true;
		if(allways || getParameterBasic == null){
			modBusAdr = new Integer(tFModBusAdr.getText());
			if (automaticRead) {
				// Parameter aus Liste lesen
				getParameterBasic = new GetParameter(modBusAdr, Para.getDefault().getMotorParaList().getDefaultList());
			} else{
				getParameterBasic = new GetParameter(modBusAdr, 0);
			}
			getParameterBasic.start();
			getParameterBasic.setReceiveListener(this);
		} else {
			if (readyReadListener != null) {
				readyReadListener.isReady(true);
			}
			ret = false;
		}
		return ret;
	}
	
	/**
	 * There is no force flag, so the retry path in receive() must null the field before calling
	 * this.
	 */
	public boolean startModelRead(){
		boolean ret = true;
		if(getParameterModel == null){
			modBusAdr = new Integer(tFModBusAdr.getText());
			getParameterModel = new GetParameter(modBusAdr, Para.getDefault().getMotorParaList().searchShortBezInDefault("MOTOR_MODEL"));
			getParameterModel.start();
			getParameterModel.setReceiveListener(this);
		} else {
			if(readyReadListener != null) {
				readyReadListener.isReady(true);
			}
			ret = false;
		}
		return ret;
	}
	
	/**
	 * automaticRead picks CTRL_MODUS from the default list, otherwise from the currently loaded
	 * list.
	 */
	public boolean startModusRead(){
		boolean ret = true;
		if(getParameterModus == null){
			modBusAdr = new Integer(tFModBusAdr.getText());
			if (automaticRead) {
				getParameterModus = new GetParameter(modBusAdr, Para.getDefault().getMotorParaList().searchShortBezInDefault("CTRL_MODUS"));
			} else{
				getParameterModus = new GetParameter(modBusAdr, Para.getDefault().getMotorParaList().searchShortBez("CTRL_MODUS"));
			}
			getParameterModus.start();
			getParameterModus.setReceiveListener(this);
		} else {
			if (readyReadListener != null) {
				readyReadListener.isReady(true);
			}
			ret = false;
		}
		return ret;
	}

	/**
	 * Sends a single key/value write of NEW_CTRL_MODUS with the value from getAktModus. If
	 * CMD_DRIVE is not found, command stays 0. The address is the last one read, not the current
	 * field text.
	 */
	public void startModusWrite() {
		ProtokollParaList pList = Para.getDefault().getProtokollParaList();
		int keys[] = new int[1];
		int values[] = new int[1];
		long serToFlash = 0;
		short command = 0;
		try {
			command = (short) pList.searchShortBez("CMD_DRIVE").getCommand();
		} catch (Exception e) {
		}
		values[0] = getAktModus();
		keys[0] = (short) pList.searchShortBez("NEW_CTRL_MODUS").getCommand();

		setParameterModus = new SetParameter(modBusAdr, serToFlash, command, keys, values);
		setParameterModus.start();
		setParameterModus.setReceiveListener(this);
	}

	/**
	 * Uses the last read address; if CMD_MCU_RESET is not found, the command is 0. The reply is
	 * shown by receive() in a BootInfoDialog.
	 */
	public void startBootInfo() {
		ProtokollParaList pList = Para.getDefault().getProtokollParaList();
		short command = 0;
		try {
			command = (short) pList.searchShortBez("CMD_MCU_RESET").getCommand();
		} catch (Exception e) {
		}

		getBootInfo = new GetBootInfo(modBusAdr, command);
		getBootInfo.start();
		getBootInfo.setReceiveListener(this);
	}

	/**
	 * Reads the field directly, so the result can differ from modBusAdr until the next read
	 * starts.
	 */
	public int getModBusAdr() {
		return tFModBusAdr.getIntValue();
	}

	public void setErrorLabelText(String text) {
		lbError.setText(text);
	}

	public void setErrorLabelVisible(boolean visible) {
		lbError.setVisible(visible);
	}

	/**
	 * When a type is set, a blank entry always leads the list, followed by the models linked to
	 * the user and type. Index 0 is forced only when no basic read is pending. With no type, the
	 * list is simply emptied.
	 */
	public void refreshModelComboBox(){
		cBModel.invalidate();
		cBModel.removeAllItems();
		if(dbMotorType != null){
			cBModel.addItem(" ");
			DBUser user = Para.getDefault().getUser();
			List <DBUserMotorModelRel> list = DBUserMotorModelRel.getAll(user, dbMotorType);
			for(DBUserMotorModelRel rel:list){
				cBModel.addItem(DBMotorModel.get(MotorDB.getFactory(), rel.getDbMotorModelId()).getDescription());
			}
			if(cBModel.getItemCount() <= 0){
				cBModel.addItem(" ");
			}
			if(getParameterBasic == null){
				cBModel.setSelectedIndex(0);
			}
		}
		cBModel.validate();
	}
	
	@Override
	public void receive(byte[] data) {
		lbError.setVisible(false);

		// -103 marks an error reply
		if(getParameterVersion != null){
			if(data[0] != -103){
				boolean ok = true;
				paraVersion = getMotorParaFromList(getParameterVersion.getParaList(), "software_version");
				if (paraVersion != null && tfVersion != null) {
					tfVersion.setText("" + paraVersion.getAktValue());
				}
				// Software versions below 20 end detection with an error message; the chain stops
				// here without calling readyRead.
				if(paraVersion.getAktValue() < 20){
					ok = false;
				}
				getParameterVersion = null;
				count = 0;
				if(ok){
					// Detection from here on reads the default parameter list.
					automaticRead = true;
					startBasicRead(true);
				} else {
					MyMessageBox.ShowErrorMessage(this, res.getString("error_detection"), res.getString("erkennung"));					
				}
			} else {
				// The field is nulled first so that startVersionRead(false) starts a fresh request
				// instead of reporting ready.
				getParameterVersion = null;
				if (count++ < retries) {
					startVersionRead(false);
				} else {
					readyRead(false);
				}
			}			
		}
		else if (getParameterBasic != null) {
			if (data[0] != -103) {
				boolean ok = true;
				paraCustomerNr = getMotorParaFromList(getParameterBasic.getParaList(), "kunde");
				paraSerNr = getMotorParaFromList(getParameterBasic.getParaList(), "serial");
				paraDeviceType = getMotorParaFromList(getParameterBasic.getParaList(), "device");
				paraPlatineType = getMotorParaFromList(getParameterBasic.getParaList(), "platine");
				paraMotortype = getMotorParaFromList(getParameterBasic.getParaList(), "motor_typ");
				paraVersion = getMotorParaFromList(getParameterBasic.getParaList(), "software_version");
				getParameterBasic = null;
				count = 0;
				if (paraVersion != null && tfVersion != null) {
					tfVersion.setText("" + paraVersion.getAktValue());
				}
				if (paraSerNr != null) {
					lblSerNr.setText("" + paraSerNr.getAktValueToHexString());
				}
				// Type detection runs only when it was requested and isHPath is not set; otherwise
				// the chain goes straight to the mode read.
				if(!isHPath && isErkennung){
					isErkennung = false;
					if (paraMotortype != null) {
						int motorType = (int) paraMotortype.getAktValue();
						dbMotorType = DBMotorType.get(MotorDB.getFactory(), motorType);
						if(dbMotorType != null){
							// Selecting a different description fires the type listener, which
							// refreshes the model list before the model read starts.
							cBType.setSelectedItem(dbMotorType.getDescription());
						} else {
							// An unknown type number falls back to the first entry (type 0); the
							// chain then ends as successful without reading the model.
							cBType.setSelectedIndex(0);
							ok = false;
						}
					}
					if(ok){
						startModelRead();
					} else {
						readyRead(true);
						readyTypeModel();
					}
				} else {
					startModusRead();
				}
			} else {
				getParameterBasic = null;
				if (count++ < retries) {
					startBasicRead(false);
				} else {
					readyRead(false);
				}
			}
		}
		else if (getParameterModel != null) {
			if (data[0] != -103) {
				paraModel = getMotorParaFromList(getParameterModel.getParaList(), "model");
				if (paraModel != null) {
					int motorModel = (int) paraModel.getAktValue();
					// If no database model matches this type and number, the first model of the
					// type is used. Otherwise the first match that is present in the model combo
					// is selected.
					ArrayList <DBMotorModel> list = DBMotorModel.getList(dbMotorType, motorModel);
					if(list == null || list.size() == 0){
						try {
							dbMotorModel = DBMotorModel.getAll(dbMotorType).get(0);
						} catch(Exception e){
							dbMotorModel = null;
						}
					} else {
						dbMotorModel = null;
						for(DBMotorModel m:list){
							for(int i=0; i<cBModel.getItemCount(); i++){
								if(((String)cBModel.getItemAt(i)).compareTo(m.getDescription()) == 0){
									cBModel.setSelectedItem(m.getDescription());
									dbMotorModel = m;
									break;
								}
							}
							if(dbMotorModel != null){
								break;
							}
						}
					}
				}
				getParameterModel = null;
				count = 0;
				startModusRead();
			} else {
				getParameterModel = null;
				if (count++ < retries) {
					startModelRead();
				} else {
					readyRead(false);
				}
			}			
		}
		else if (getParameterModus != null) {
			if (data[0] != -103) {
				paraModus = getMotorParaFromList(getParameterModus.getParaList(), "ctrl_modus");
				if (paraModus != null) {
					int motorModus = (int) paraModus.getAktValue();
					// Reply 0 selects modusTexts[0] and reply 7 selects modusTexts[1]; any other
					// value leaves the combo and the write button as they are.
					switch (motorModus) {
					case 0:
						cBModus.setSelectedItem(Para.modusTexts[0]);
						jBWrite.setEnabled(true);
						break;
					case 7:
						cBModus.setSelectedItem(Para.modusTexts[1]);
						jBWrite.setEnabled(true);
						break;
					default:
						break;
					}
				}
				getParameterModus = null;
				count = 0;
				// A good mode reply is the last step and completes the chain successfully.
				readyRead(true);
			} else {
				getParameterModus = null;
				if (count++ < retries) {
					startModusRead();
				} else {
					readyRead(false);
				}
			}
		} else if (setParameterModus != null) {
			// The write reply only clears the pending marker; no listener is notified.
			setParameterModus = null;
		} else if (getBootInfo != null) {
			getBootInfo = null;
			// A reply longer than one byte is decoded as text and shown in a non-modal dialog
			// offset from the panel; anything shorter counts as a failure.
			if(data.length > 1){
				try {
					bootInfoDialog = new BootInfoDialog(null, res.getString("bootinfo"), false, BitTool.getString(data, 0, data.length));
					bootInfoDialog.pack();
					bootInfoDialog.setBounds(getX() + 100, getY() + 20, 400, 250);
					bootInfoDialog.setVisible(true);
				} catch (Exception ex) {
					ex.printStackTrace();
				}			}
			else{
				readyRead(false);
			}
		} else {
			// A reply with no request pending reports failure and re-applies the current type and
			// model.
			readyRead(false);
			readyTypeModel();
		}
	}

	/**
	 * Returns the first entry whose short name contains searchString, ignoring case, so
	 * "software_version" matches "SOFTWARE_VERSION". If nothing matches, it returns a new empty
	 * MotorPara rather than null.
	 */
	public MotorPara getMotorParaFromList(ArrayList <MotorPara> list, String searchString) {
		for (MotorPara m : list) {
			if (m.getShortBez().toLowerCase().contains(searchString.toLowerCase())) {
				return m;
			}
		}
		return new MotorPara();
	}

	public void readyRead(boolean alltrue) {
		// On failure the error label is shown and the basic request is dropped; on success the
		// address used is saved as the last online address.
		if(alltrue == false) {
			setErrorLabelVisible(true);
			getParameterBasic = null;
		} else{
			Para.getDefault().setLastModBusAdrOnline(tFModBusAdr.getIntValue());
			Para.getDefault().setPara();
			setErrorLabelVisible(false);
		}
		if (readyReadListener != null) {
			readyReadListener.isReady(alltrue);
		}
	}
	
	/**
	 * Parameters are loaded only when both type and model are known. Logo and photo are refreshed
	 * only when a change listener is set, and writing is disabled if the model's "Modus" flag is
	 * false.
	 */
	public void readyTypeModel(){
		boolean ok = false;
		if(dbMotorType != null && dbMotorModel != null){
			Para.getDefault().getParaFromDB(dbMotorType, dbMotorModel);
			ok = true;
		}
		if (readyChangeListener != null) {
			getLogo();
			getFoto();
			readyChangeListener.isReady(ok);
		}
		if(dbMotorModel != null){
			if(!DBMotorPara.get(dbMotorModel, "Modus").getValueBool()){
				jBWrite.setEnabled(false);
			}
		}
	}
	
	public void setReadyReadListener(ReadyListener readyReadListener) {
		this.readyReadListener = readyReadListener;
	}

	public void setReadyChangeListener(ReadyListener readyChangeListener) {
		this.readyChangeListener = readyChangeListener;
	}

	public MotorPara getSerNr(){
		return paraSerNr;
	}

	public MotorPara getDeviceType(){
		return paraDeviceType;
	}
	
	public MotorPara getPlatineType(){
		return paraPlatineType;
	}
	
	public MotorPara getMotortype(){
		return paraMotortype;
	}
	
	/**
	 * Looks up the type by the description shown in the combo and returns its type number.
	 */
	public int getMotortypeSelected(){
		int retValue = 0;
		DBMotorType type = DBMotorType.findByDescription(MotorDB.getFactory(), (String)cBType.getSelectedItem());
		retValue = type.getType();
		return retValue;
	}
	/**
	 * Looks up the model by the description shown in the combo and returns its model number.
	 */
	public int getMotormodelSelected(){
		int retValue = 0;
		DBMotorModel model = DBMotorModel.findByDescription(MotorDB.getFactory(), (String)cBModel.getSelectedItem());
		retValue = model.getModel();
		return retValue;
	}
	
	public int getAktModus(){
		// Maps combo index 1 to 0 and index 2 to 7, matching the mode reply; the blank entry and
		// any other index also give 0.
		int ctrl = cBModus.getSelectedIndex();
		if(ctrl == 1){
			return 0;
		} else if(ctrl == 2){
			return 7;
		}
		return 0;
	}
	
	public MotorPara getVersion(){
		return paraVersion;
	}
	
	public MotorPara getCustomerNr(){
		return paraCustomerNr;
	}
	
	public MotorPara getModel(){
		return paraModel;
	}
	
	/**
	 * Affects which parameter list the next basic and mode reads request.
	 */
	public void setAutomaticRead(boolean automaticRead) {
		this.automaticRead = automaticRead;
	}
	
	/**
	 * When true, the basic reply skips type and model detection.
	 */
	public void setHPath(boolean isHPath){
		this.isHPath = isHPath;
	}
}
