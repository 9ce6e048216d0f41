/*
 * Exposes AWT widgets, layouts, menus, fonts, colours, drawing calls and event queries as numbered
 * builtins of the interpreter that MinervaBuiltin serves. A static table of name and
 * argument-count pairs goes to the superclass in the constructor. evaluate maps an operation
 * number onto one private handler, and its case numbers follow the order of that table. A handler
 * reads its arguments by position through inherited getters and checks object arguments with
 * getObjectOrTypeError. It then calls the matching AWT method and ends with an assign call
 * carrying the result, or with trueGoal for calls that only have an effect. Apart from the table,
 * this class adds no fields, so a created object lives only in the value handed back to the
 * caller.
 */
package com.cyvilin.minerva.gui;

import com.cyvilin.minerva.Literal;
import com.cyvilin.minerva.MinervaBuiltin;
import com.cyvilin.minerva.MrvaBipDescr;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.CardLayout;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.CheckboxMenuItem;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Label;
import java.awt.LayoutManager;
import java.awt.List;
import java.awt.MediaTracker;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuComponent;
import java.awt.MenuContainer;
import java.awt.MenuItem;
import java.awt.ScrollPane;
import java.awt.Scrollbar;
import java.awt.TextComponent;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentListener;
import java.awt.event.FocusListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowListener;
import java.awt.image.ImageObserver;
import java.net.URL;

public class MinervaGui extends MinervaBuiltin
{
	/**
	 * Ordered table of builtin names with their argument counts. A name appears twice where two
	 * forms exist, told apart by count: canvas_create has entries with 1 and 4, served by
	 * canvasCreate and canvasCreateFull. An entry's position equals its case number in evaluate,
	 * so inserting, removing or reordering entries here means renumbering the switch to match. In
	 * the handlers below, the index passed to the final assign or trueGoal call equals this count,
	 * e.g. font_create with 4 ends in assignObject(4, ...).
	 */
	private static MrvaBipDescr [] descr =
	{
		new MrvaBipDescr("object_getClass", 2),
		new MrvaBipDescr("object_toString", 2),
		new MrvaBipDescr("class_getName", 2),
		new MrvaBipDescr("button_create", 2),
		new MrvaBipDescr("button_setLabel", 2),
		new MrvaBipDescr("button_getLabel", 2),
		new MrvaBipDescr("button_addActionListener", 2),
		new MrvaBipDescr("button_setActionCommand", 2),
		new MrvaBipDescr("button_getActionCommand", 2),
		new MrvaBipDescr("canvas_create", 1),
		new MrvaBipDescr("canvas_create", 4),
		new MrvaBipDescr("canvas_redraw", 1),
		new MrvaBipDescr("canvas_startTicker", 2),
		new MrvaBipDescr("canvas_stopTicker", 1),
		new MrvaBipDescr("canvas_setPaintHook", 2),
		new MrvaBipDescr("checkbox_create", 2),
		new MrvaBipDescr("checkbox_create", 4),
		new MrvaBipDescr("checkbox_getState", 1),
		new MrvaBipDescr("checkbox_setState", 2),
		new MrvaBipDescr("checkbox_getLabel", 2),
		new MrvaBipDescr("checkbox_setLabel", 2),
		new MrvaBipDescr("checkbox_addItemListener", 2),
		new MrvaBipDescr("choice_create", 1),
		new MrvaBipDescr("choice_addItemListener", 2),
		new MrvaBipDescr("choice_addItem", 2),
		new MrvaBipDescr("choice_getItemCount", 2),
		new MrvaBipDescr("choice_getItem", 3),
		new MrvaBipDescr("choice_selectedItem", 2),
		new MrvaBipDescr("choice_selectItem", 2),
		new MrvaBipDescr("panel_create", 1),
		new MrvaBipDescr("panel_create", 3),
		new MrvaBipDescr("frame_create", 1),
		new MrvaBipDescr("frame_create", 3),
		new MrvaBipDescr("frame_pack", 1),
		new MrvaBipDescr("frame_dispose", 1),
		new MrvaBipDescr("frame_setTitle", 2),
		new MrvaBipDescr("frame_setMenubar", 2),
		new MrvaBipDescr("label_create", 2),
		new MrvaBipDescr("label_create", 3),
		new MrvaBipDescr("label_setText", 2),
		new MrvaBipDescr("label_getText", 2),
		new MrvaBipDescr("label_setAlignment", 2),
		new MrvaBipDescr("list_create", 1),
		new MrvaBipDescr("list_create", 3),
		new MrvaBipDescr("list_addItemListener", 2),
		new MrvaBipDescr("list_addItem", 2),
		new MrvaBipDescr("list_addItem", 3),
		new MrvaBipDescr("list_removeAll", 1),
		new MrvaBipDescr("list_getItemCount", 2),
		new MrvaBipDescr("list_delItem", 2),
		new MrvaBipDescr("list_deselect", 2),
		new MrvaBipDescr("list_getItem", 3),
		new MrvaBipDescr("list_getRows", 2),
		new MrvaBipDescr("list_selectedItem", 2),
		new MrvaBipDescr("list_isIndexSelected", 2),
		new MrvaBipDescr("list_makeVisible", 2),
		new MrvaBipDescr("list_replaceItem", 3),
		new MrvaBipDescr("list_select", 2),
		new MrvaBipDescr("textArea_create", 1),
		new MrvaBipDescr("textArea_create", 3),
		new MrvaBipDescr("textArea_getOutputStream", 2),
		new MrvaBipDescr("textArea_append", 2),
		new MrvaBipDescr("textArea_insert", 3),
		new MrvaBipDescr("textArea_replaceRange", 4),
		new MrvaBipDescr("textArea_getColumns", 2),
		new MrvaBipDescr("textArea_getRows", 2),
		new MrvaBipDescr("textField_create", 1),
		new MrvaBipDescr("textField_create", 2),
		new MrvaBipDescr("textField_getColumns", 2),
		new MrvaBipDescr("textField_setEchoChar", 2),
		new MrvaBipDescr("textField_addActionListener", 2),
		new MrvaBipDescr("textComponent_getSelectedText", 2),
		new MrvaBipDescr("textComponent_getSelectionEnd", 2),
		new MrvaBipDescr("textComponent_getSelectionStart", 2),
		new MrvaBipDescr("textComponent_getText", 2),
		new MrvaBipDescr("textComponent_isEditable", 1),
		new MrvaBipDescr("textComponent_select", 3),
		new MrvaBipDescr("textComponent_selectAll", 1),
		new MrvaBipDescr("textComponent_setEditable", 2),
		new MrvaBipDescr("textComponent_setText", 2),
		new MrvaBipDescr("container_add", 3),
		new MrvaBipDescr("container_add", 2),
		new MrvaBipDescr("container_setLayout", 2),
		new MrvaBipDescr("container_getComponentCount", 2),
		new MrvaBipDescr("container_getComponent", 3),
		new MrvaBipDescr("component_setSize", 3),
		new MrvaBipDescr("component_addMouseListener", 2),
		new MrvaBipDescr("component_addMouseMotionListener", 2),
		new MrvaBipDescr("component_addFocusListener", 2),
		new MrvaBipDescr("component_addKeyListener", 2),
		new MrvaBipDescr("component_addComponentListener", 2),
		new MrvaBipDescr("component_setEnabled", 2),
		new MrvaBipDescr("component_setVisible", 2),
		new MrvaBipDescr("component_setBackground", 2),
		new MrvaBipDescr("component_setForeground", 2),
		new MrvaBipDescr("component_setFont", 2),
		new MrvaBipDescr("component_getBackground", 2),
		new MrvaBipDescr("component_getForeground", 2),
		new MrvaBipDescr("component_getFont", 2),
		new MrvaBipDescr("component_getFontMetrics", 3),
		new MrvaBipDescr("component_getParent", 2),
		new MrvaBipDescr("component_transferFocus", 1),
		new MrvaBipDescr("component_setLocation", 3),
		new MrvaBipDescr("checkboxMenuItem_create", 2),
		new MrvaBipDescr("checkboxMenuItem_getState", 1),
		new MrvaBipDescr("checkboxMenuItem_setState", 2),
		new MrvaBipDescr("borderLayout_create", 1),
		new MrvaBipDescr("borderLayout_create", 3),
		new MrvaBipDescr("cardLayout_create", 1),
		new MrvaBipDescr("cardLayout_create", 3),
		new MrvaBipDescr("cardLayout_show", 3),
		new MrvaBipDescr("flowLayout_create", 1),
		new MrvaBipDescr("flowLayout_create", 2),
		new MrvaBipDescr("flowLayout_create", 4),
		new MrvaBipDescr("gridBagConstraints_create", 1),
		new MrvaBipDescr("gridBagConstraints_setAnchor", 2),
		new MrvaBipDescr("gridBagConstraints_setFill", 2),
		new MrvaBipDescr("gridBagConstraints_setHeight", 2),
		new MrvaBipDescr("gridBagConstraints_setWidth", 2),
		new MrvaBipDescr("gridBagConstraints_setX", 2),
		new MrvaBipDescr("gridBagConstraints_setY", 2),
		new MrvaBipDescr("gridBagConstraints_setPadx", 2),
		new MrvaBipDescr("gridBagConstraints_setPady", 2),
		new MrvaBipDescr("gridBagConstraints_setWeightx", 2),
		new MrvaBipDescr("gridBagConstraints_setWeighty", 2),
		new MrvaBipDescr("gridBagLayout_create", 1),
		new MrvaBipDescr("gridBagLayout_setConstraints", 3),
		new MrvaBipDescr("gridLayout_create", 3),
		new MrvaBipDescr("gridLayout_create", 5),
		new MrvaBipDescr("checkboxGroup_create", 1),
		new MrvaBipDescr("checkboxGroup_getSelectedCheckbox", 2),
		new MrvaBipDescr("checkboxGroup_setSelectedCheckbox", 2),
		new MrvaBipDescr("font_create", 4),
		new MrvaBipDescr("font_getFont", 2),
		new MrvaBipDescr("font_getFont", 3),
		new MrvaBipDescr("font_getFamily", 2),
		new MrvaBipDescr("font_getName", 2),
		new MrvaBipDescr("font_getSize", 2),
		new MrvaBipDescr("color_create", 4),
		new MrvaBipDescr("color_getColor", 2),
		new MrvaBipDescr("menuBar_create", 1),
		new MrvaBipDescr("menuBar_add", 2),
		new MrvaBipDescr("menuBar_setHelpMenu", 2),
		new MrvaBipDescr("menu_create", 2),
		new MrvaBipDescr("menu_add", 2),
		new MrvaBipDescr("menu_addSeparator", 1),
		new MrvaBipDescr("menuComponent_setFont", 2),
		new MrvaBipDescr("menuComponent_getFont", 2),
		new MrvaBipDescr("menuComponent_getParent", 2),
		new MrvaBipDescr("menuItem_create", 2),
		new MrvaBipDescr("menuItem_setLabel", 2),
		new MrvaBipDescr("menuItem_addActionListener", 2),
		new MrvaBipDescr("applet_getImage", 4),
		new MrvaBipDescr("applet_getCodeBase", 2),
		new MrvaBipDescr("applet_getDocumentBase", 2),
		new MrvaBipDescr("url_toExternalForm", 2),
		new MrvaBipDescr("graphics_drawImage", 5),
		new MrvaBipDescr("graphics_drawArc", 7),
		new MrvaBipDescr("graphics_drawLine", 5),
		new MrvaBipDescr("graphics_drawOval", 5),
		new MrvaBipDescr("graphics_drawRect", 5),
		new MrvaBipDescr("graphics_drawString", 4),
		new MrvaBipDescr("graphics_fillArc", 7),
		new MrvaBipDescr("graphics_fillOval", 5),
		new MrvaBipDescr("graphics_fillRect", 5),
		new MrvaBipDescr("graphics_setColor", 2),
		new MrvaBipDescr("graphics_setFont", 2),
		new MrvaBipDescr("mediaTracker_create", 2),
		new MrvaBipDescr("mediaTracker_addImage", 3),
		new MrvaBipDescr("mediaTracker_waitForAll", 1),
		new MrvaBipDescr("scrollPane_create", 2),
		new MrvaBipDescr("scrollPane_create", 1),
		new MrvaBipDescr("scrollbar_create", 2),
		new MrvaBipDescr("scrollbar_create", 6),
		new MrvaBipDescr("scrollbar_addAdjustmentListener", 2),
		new MrvaBipDescr("scrollbar_getValue", 2),
		new MrvaBipDescr("scrollbar_setMaximum", 2),
		new MrvaBipDescr("scrollbar_setMinimum", 2),
		new MrvaBipDescr("scrollbar_setUnitIncrement", 2),
		new MrvaBipDescr("scrollbar_setValue", 2),
		new MrvaBipDescr("scrollbar_setVisibleAmount", 2),
		new MrvaBipDescr("window_addWindowListener", 2),
		new MrvaBipDescr("mouseEvent_getX", 2),
		new MrvaBipDescr("mouseEvent_getY", 2),
	};
	
	/**
	 * Dispatches an operation number to its handler by position in the descr table. For example,
	 * case 80 is the container_add entry with count 3 and runs containerAddNamed, while case 81,
	 * with count 2, runs containerAdd. Exceptions raised while reading arguments or inside AWT are
	 * not caught here and leave through the throws clause. A number outside 0 to 183 reaches
	 * default and yields null rather than a Literal.
	 */
	public Literal evaluate (int op) throws Exception
	{
		switch (op)
		{
			case 0: return objectGetClass();
			case 1: return objectToString();
			case 2: return classGetName();
			case 3: return buttonCreate();
			case 4: return buttonSetLabel();
			case 5: return buttonGetLabel();
			case 6: return buttonAddActionListener();
			case 7: return buttonSetActionCommand();
			case 8: return buttonGetActionCommand();
			case 9: return canvasCreate();
			case 10: return canvasCreateFull(); 
			case 11: return canvasRedraw();
			case 12: return canvasStartTicker();
			case 13: return canvasStopTicker();
			case 14: return canvasSetPaintHook();
			case 15: return checkboxCreate();
			case 16: return checkboxCreateFull();
			case 17: return checkboxGetState();
			case 18: return checkboxSetState();
			case 19: return checkboxGetLabel();
			case 20: return checkboxSetLabel();
			case 21: return checkboxAddItemListener();
			case 22: return choiceCreate();
			case 23: return choiceAddItemListener();
			case 24: return choiceAddItem();
			case 25: return choiceGetItemCount();
			case 26: return choiceGetItem();
			case 27: return choiceSelectedItem();
			case 28: return choiceSelectItem();
			case 29: return panelCreate();
			case 30: return panelCreateFull();
			case 31: return frameCreate();
			case 32: return frameCreateFull();
			case 33: return framePack();
			case 34: return frameDispose();
			case 35: return frameSetTitle();
			case 36: return frameSetMenubar();
			case 37: return labelCreate();
			case 38: return labelCreateFull();
			case 39: return labelSetText();
			case 40: return labelGetText();
			case 41: return labelSetAlignment();
			case 42: return listCreate();
			case 43: return listCreateFull();
			case 44: return listAddItemListener();
			case 45: return listAddItem();
			case 46: return listAddItemAt();
			case 47: return listRemoveAll();
			case 48: return listGetItemCount();
			case 49: return listDelItem();
			case 50: return listDeselect();
			case 51: return listGetItem();
			case 52: return listGetRows();
			case 53: return listSelectedItem();
			case 54: return listIsIndexSelected();
			case 55: return listMakeVisible();
			case 56: return listReplaceItem();
			case 57: return listSelect();
			case 58: return textAreaCreate();
			case 59: return textAreaCreateFull();
			case 60: return textAreaGetOutputStream();
			case 61: return textAreaAppend();
			case 62: return textAreaInsert();
			case 63: return textAreaReplaceRange();
			case 64: return textAreaGetColumns();
			case 65: return textAreaGetRows();
			case 66: return textFieldCreate();
			case 67: return textFieldCreateFull();
			case 68: return textFieldGetColumns();
			case 69: return textFieldSetEchoChar();
			case 70: return textFieldAddActionListener();
			case 71: return textComponentGetSelectedText();
			case 72: return textComponentGetSelectionEnd();
			case 73: return textComponentGetSelectionStart();
			case 74: return textComponentGetText();
			case 75: return textComponentIsEditable();
			case 76: return textComponentSelect();
			case 77: return textComponentSelectAll();
			case 78: return textComponentSetEditable();
			case 79: return textComponentSetText();
			case 80: return containerAddNamed();
			case 81: return containerAdd();
			case 82: return containerSetLayout();
			case 83: return containerGetComponentCount();
			case 84: return containerGetComponent();
			case 85: return componentSetSize();
			case 86: return componentAddMouseListener();
			case 87: return componentAddMouseMotionListener();
			case 88: return componentAddFocusListener();
			case 89: return componentAddKeyListener();
			case 90: return componentAddComponentListener();
			case 91: return componentSetEnabled();
			case 92: return componentSetVisible();
			case 93: return componentSetBackground();
			case 94: return componentSetForeground();
			case 95: return componentSetFont();
			case 96: return componentGetBackground();
			case 97: return componentGetForeground();
			case 98: return componentGetFont();
			case 99: return componentGetFontMetrics();
			case 100: return componentGetParent();
			case 101: return componentTransferFocus();
			case 102: return componentSetLocation();
			case 103: return checkboxMenuItemCreate();
			case 104: return checkboxMenuItemGetState();
			case 105: return checkboxMenuItemSetState();
			case 106: return borderLayoutCreate();
			case 107: return borderLayoutCreateFull();
			case 108: return cardLayoutCreate();
			case 109: return cardLayoutCreateFull();
			case 110: return cardLayoutShow();
			case 111: return flowLayoutCreate();
			case 112: return flowLayoutCreateAligned();
			case 113: return flowLayoutCreateFull();
			case 114: return gridBagConstraintsCreate();
			case 115: return gridBagConstraintsSetAnchor();
			case 116: return gridBagConstraintsSetFill();
			case 117: return gridBagConstraintsSetHeight();
			case 118: return gridBagConstraintsSetWidth();
			case 119: return gridBagConstraintsSetX();
			case 120: return gridBagConstraintsSetY();
			case 121: return gridBagConstraintsSetPadx();
			case 122: return gridBagConstraintsSetPady();
			case 123: return gridBagConstraintsSetWeightx();
			case 124: return gridBagConstraintsSetWeighty();
			case 125: return gridBagLayoutCreate();
			case 126: return gridBagLayoutSetConstraints();
			case 127: return gridLayoutCreate();
			case 128: return gridLayoutCreateFull();
			case 129: return checkboxGroupCreate();
			case 130: return checkboxGroupGetSelectedCheckbox();
			case 131: return checkboxGroupSetSelectedCheckbox();
			case 132: return fontCreate();
			case 133: return fontGetFont();
			case 134: return fontGetFontFallback();
			case 135: return fontGetFamily();
			case 136: return fontGetName();
			case 137: return fontGetSize();
			case 138: return colorCreate();
			case 139: return colorGetColor();
			case 140: return menuBarCreate();
			case 141: return menuBarAdd();
			case 142: return menuBarSetHelpMenu();
			case 143: return menuCreate();
			case 144: return menuAdd();
			case 145: return menuAddSeparator();
			case 146: return menuComponentSetFont();
			case 147: return menuComponentGetFont();
			case 148: return menuComponentGetParent();
			case 149: return menuItemCreate();
			case 150: return menuItemSetLabel();
			case 151: return menuItemAddActionListener();
			case 152: return appletGetImage();
			case 153: return appletGetCodeBase();
			case 154: return appletGetDocumentBase();
			case 155: return urlToExternalForm();
			case 156: return graphicsDrawImage();
			case 157: return graphicsDrawArc();
			case 158: return graphicsDrawLine();
			case 159: return graphicsDrawOval();
			case 160: return graphicsDrawRect();
			case 161: return graphicsDrawString();
			case 162: return graphicsFillArc();
			case 163: return graphicsFillOval();
			case 164: return graphicsFillRect();
			case 165: return graphicsSetColor();
			case 166: return graphicsSetFont();
			case 167: return mediaTrackerCreate();
			case 168: return mediaTrackerAddImage();
			case 169: return mediaTrackerWaitForAll();
			case 170: return scrollPaneCreateWithPolicy();
			case 171: return scrollPaneCreate();
			case 172: return scrollbarCreate();
			case 173: return scrollbarCreateFull();
			case 174: return scrollbarAddAdjustmentListener();
			case 175: return scrollbarGetValue();
			case 176: return scrollbarSetMaximum();
			case 177: return scrollbarSetMinimum();
			case 178: return scrollbarSetUnitIncrement();
			case 179: return scrollbarSetValue();
			case 180: return scrollbarSetVisibleAmount();
			case 181: return windowAddWindowListener();
			case 182: return mouseEventGetX();
			case 183: return mouseEventGetY();
			default: return null;
		}
	}
	
	/**
	 * Hands the shared static table to the superclass; instances differ only in what the
	 * superclass keeps, not in the table.
	 */
	public MinervaGui()
	{
		super(descr);
	}
	
	/**
	 * Fetches argument <code>index</code> and reports a type error
	 * under <code>typeName</code> if it is not an instance of <code>type</code>.
	 */
	private Object getObjectOrTypeError(int index, Class type, String typeName) throws Exception
	{
		Object o;
		
		o=getObject(index);
		// Class.isInstance is false for null, so a missing object is reported as a type error even
		// when the expected type is Object.class. A subclass instance passes the check, so any
		// Window subclass satisfies Window.class.
		if (!type.isInstance(o))
		{
			typeError(typeName, index);
		}
		return o;
	}
	
	/**
	 * Returns the runtime class of argument 0 as an object value that classGetName can turn into a
	 * name. With Object.class as the check, only a null argument fails.
	 */
	private Literal objectGetClass() throws Exception
	{
		Object o0;
		Class r2;
		
		o0=getObjectOrTypeError(0, Object.class, "Object");
		
		r2=o0.getClass();
		return assignObject(2, r2);
	}
	
	/**
	 * Converts argument 0 to text with that object's own toString, so the exact format depends on
	 * the AWT or helper class involved.
	 */
	private Literal objectToString() throws Exception
	{
		Object o0;
		String s2;
		
		o0=getObjectOrTypeError(0, Object.class, "Object");
		
		s2=o0.toString();
		return assignString(2, s2);
	}

	/**
	 * Reads a Class object, such as one produced by objectGetClass, and returns its fully
	 * qualified name, e.g. java.awt.Button for a button created by buttonCreate.
	 */
	private Literal classGetName() throws Exception
	{
		Class c0;
		String s1;
		
		c0=(Class)getObjectOrTypeError(0, Class.class, "Class");
		
		s1=c0.getName();
		return assignString(2, s1);
	}
	
	/**
	 * Creates a button labelled with argument 0. It stays unplaced until containerAdd or
	 * containerAddNamed puts it into a container.
	 */
	private Literal buttonCreate() throws Exception
	{
		String s0;
		Button r2;
		
		s0=getString(0);
		
		r2=new Button(s0);
		
		return assignObject(2, r2);
	}
	
	/**
	 * Replaces the visible label of an existing button; the action command reported to listeners
	 * is a separate value set by buttonSetActionCommand.
	 */
	private Literal buttonSetLabel() throws Exception
	{
		Button b0;
		String s1;
		
		b0=(Button)getObjectOrTypeError(0, Button.class, "Button");
		s1=getString(1);
		
		b0.setLabel(s1);
		return trueGoal(2);
	}
	
	/**
	 * Reads back the current label, which reflects the latest buttonSetLabel call.
	 */
	private Literal buttonGetLabel() throws Exception
	{
		Button b0;
		String s1;
		
		b0=(Button)getObjectOrTypeError(0, Button.class, "Button");
		
		s1=b0.getLabel();
		
		return assignString(2, s1);
	}
	
	/**
	 * Registers a listener that must already be a Java object implementing ActionListener; no
	 * conversion from script values happens here, so anything else is reported as a type error.
	 */
	private Literal buttonAddActionListener() throws Exception
	{
		Button b0;
		ActionListener al1;
		
		b0=(Button)getObjectOrTypeError(0, Button.class, "Button");
		al1=(ActionListener)getObjectOrTypeError(1, ActionListener.class, "ActionListener");
		
		b0.addActionListener(al1);
		
		return trueGoal(2);
	}
	
	/**
	 * Sets the string reported in action events from this button, which lets several buttons share
	 * one listener and still be told apart.
	 */
	private Literal buttonSetActionCommand() throws Exception
	{
		Button b0;
		String s1;
		
		b0=(Button)getObjectOrTypeError(0, Button.class, "Button");
		s1=getString(1);
		
		b0.setActionCommand(s1);
		return trueGoal(2);
	}
	
	/**
	 * When no action command has been set, AWT returns the button label here, so the result
	 * follows buttonSetLabel until buttonSetActionCommand is used.
	 */
	private Literal buttonGetActionCommand() throws Exception
	{
		Button b0;
		String s1;
		
		b0=(Button)getObjectOrTypeError(0, Button.class, "Button");
		
		s1=b0.getActionCommand();
		
		return assignString(2, s1);
	}
	
	/**
	 * Creates a MinGuiCanvas bound to this builtin instance, using the constructor that takes no
	 * size or flag.
	 */
	private Literal canvasCreate() throws Exception
	{
		MinGuiCanvas r1;
		
		r1=new MinGuiCanvas(this);
		
		return assignObject(1, r1);
	}
	
	/**
	 * Like canvasCreate, but takes two integers and a boolean from arguments 0 to 2 and passes
	 * them to the MinGuiCanvas constructor, which decides their meaning. The result goes to index
	 * 4, matching the table count.
	 */
	private Literal canvasCreateFull() throws Exception
	{
		int i0;
		int i1;
		boolean b2;
		MinGuiCanvas r4;
		
		// The int casts narrow whatever getInteger returns without any range check, so an
		// out-of-range value does not fail here.
		i0=(int)getInteger(0);
		i1=(int)getInteger(1);
		b2=(getBoolean(2));
		
		r4=new MinGuiCanvas(this, i0, i1, b2);
		
		return assignObject(4, r4);
	}
	
	/**
	 * Asks the canvas to redraw through its own redraw method. Only the canvas argument is read,
	 * so the goal index is 1.
	 */
	private Literal canvasRedraw() throws Exception
	{
		MinGuiCanvas k0;
		
		k0=(MinGuiCanvas)getObjectOrTypeError(0, MinGuiCanvas.class, "MinGuiCanvas");
		
		k0.redraw();
		return trueGoal(1);
	}
	
	/**
	 * Stores argument 1 on the canvas after passing it through freezeTerm, so the canvas keeps
	 * that result rather than the raw argument term.
	 */
	private Literal canvasSetPaintHook() throws Exception
	{
		MinGuiCanvas k0;
		
		k0=(MinGuiCanvas)getObjectOrTypeError(0, MinGuiCanvas.class, "MinGuiCanvas");
		
		k0.setPaintHook(freezeTerm(1));
		return trueGoal(2);
	}
	
	/**
	 * Starts the canvas ticker with the integer from argument 1; it keeps going until
	 * canvasStopTicker is called on the same canvas.
	 */
	private Literal canvasStartTicker() throws Exception
	{
		MinGuiCanvas k0;
		int i1;
		
		k0=(MinGuiCanvas)getObjectOrTypeError(0, MinGuiCanvas.class, "MinGuiCanvas");
		i1=(int)getInteger(1);
		
		k0.startTicker(i1);
		return trueGoal(2);
	}
	
	/**
	 * Stops a ticker started by canvasStartTicker; it reads only the canvas, so the goal index is
	 * 1.
	 */
	private Literal canvasStopTicker() throws Exception
	{
		MinGuiCanvas k0;
		
		k0=(MinGuiCanvas)getObjectOrTypeError(0, MinGuiCanvas.class, "MinGuiCanvas");
		
		k0.stopTicker();
		return trueGoal(1);
	}
	
	/**
	 * Creates a standalone checkbox labelled with argument 0. It starts unchecked and belongs to
	 * no group.
	 */
	private Literal checkboxCreate() throws Exception
	{
		String s0;
		Checkbox r2;
		
		s0=getString(0);
		
		r2=new Checkbox(s0);
		
		return assignObject(2, r2);
	}
	
	/**
	 * Creates a checkbox inside a CheckboxGroup with an initial state from argument 2. AWT draws
	 * grouped checkboxes as radio buttons, and creating one with state true makes it the group's
	 * selection.
	 */
	private Literal checkboxCreateFull() throws Exception
	{
		String s0;
		CheckboxGroup cg1;
		boolean b2;
		Checkbox r4;
		
		s0=getString(0);
		// The group must be a real CheckboxGroup object; a null group fails the isInstance check
		// and is reported as a type error instead of producing an ungrouped checkbox.
		cg1=(CheckboxGroup)getObjectOrTypeError(1, CheckboxGroup.class, "CheckboxGroup");
		b2=(getBoolean(2));
		
		r4=new Checkbox(s0, cg1, b2);
		
		return assignObject(4, r4);
	}
	
	/**
	 * Returns the checked state at index 1, because checkbox_getState has a count of 1 in the
	 * table, unlike the label getters which use 2.
	 */
	private Literal checkboxGetState() throws Exception
	{
		Checkbox c0;
		boolean r1;
		
		c0=(Checkbox)getObjectOrTypeError(0, Checkbox.class, "Checkbox");
		
		r1=c0.getState();
		return assignBoolean(1, r1);
	}
	
	/**
	 * For a checkbox in a group, setting true makes it the selected one and clears the previous
	 * selection in that group.
	 */
	private Literal checkboxSetState() throws Exception
	{
		Checkbox c0;
		boolean b1;
		
		c0=(Checkbox)getObjectOrTypeError(0, Checkbox.class, "Checkbox");
		b1=getBoolean(1);
		
		c0.setState(b1);
		return trueGoal(2);
	}
	
	/**
	 * Returns the label text given at creation or by the latest checkboxSetLabel call.
	 */
	private Literal checkboxGetLabel() throws Exception
	{
		Checkbox c0;
		String s1;
		
		c0=(Checkbox)getObjectOrTypeError(0, Checkbox.class, "Checkbox");
		
		s1=c0.getLabel();
		
		return assignString(2, s1);
	}
	
	/**
	 * Changes only the text shown next to the box; the checked state is untouched.
	 */
	private Literal checkboxSetLabel() throws Exception
	{
		Checkbox c0;
		String s1;
		
		c0=(Checkbox)getObjectOrTypeError(0, Checkbox.class, "Checkbox");
		s1=getString(1);
		
		c0.setLabel(s1);
		return trueGoal(2);
	}
	
	/**
	 * Item events fire when the user toggles the box, and the listener must already be an
	 * ItemListener object.
	 */
	private Literal checkboxAddItemListener() throws Exception
	{
		Checkbox c0;
		ItemListener it1;
		
		c0=(Checkbox)getObjectOrTypeError(0, Checkbox.class, "Checkbox");
		it1=(ItemListener)getObjectOrTypeError(1, ItemListener.class, "ItemListener");
		
		c0.addItemListener(it1);
		
		return trueGoal(2);
	}
	
	/**
	 * Creates an empty drop-down choice; choiceAddItem then adds items one at a time.
	 */
	private Literal choiceCreate() throws Exception
	{
		Choice r1;
		
		r1=new Choice();
		
		return assignObject(1, r1);
	}
	
	private Literal choiceAddItemListener() throws Exception
	{
		Choice c0;
		ItemListener it1;
		
		c0=(Choice)getObjectOrTypeError(0, Choice.class, "Choice");
		it1=(ItemListener)getObjectOrTypeError(1, ItemListener.class, "ItemListener");
		
		c0.addItemListener(it1);
		
		return trueGoal(2);
	}
	
	/**
	 * Appends argument 1 to the end of the choice. When the choice was empty, AWT also selects
	 * this first item, so choiceSelectedItem then returns 0.
	 */
	private Literal choiceAddItem() throws Exception
	{
		Choice c0;
		String s1;
		
		c0=(Choice)getObjectOrTypeError(0, Choice.class, "Choice");
		s1=getString(1);
		
		c0.addItem(s1);
		return trueGoal(2);
	}
	
	/**
	 * Returns the number of items; valid indices for choiceGetItem and choiceSelectItem run from 0
	 * to this count minus 1.
	 */
	private Literal choiceGetItemCount() throws Exception
	{
		Choice c0;
		int r1;
		
		c0=(Choice)getObjectOrTypeError(0, Choice.class, "Choice");
		
		r1=c0.getItemCount();
		return assignInteger(2, r1);
	}
	
	/**
	 * Returns the item text at the zero-based index in argument 1; after adding "a" then "b",
	 * index 1 yields "b".
	 */
	private Literal choiceGetItem() throws Exception
	{
		Choice c0;
		int i1;
		String r3;
		
		c0=(Choice)getObjectOrTypeError(0, Choice.class, "Choice");
		i1=(int)getInteger(1);
		
		r3=c0.getItem(i1);
		return assignString(3, r3);
	}
	
	/**
	 * Returns the selected position as an integer, not the item text; AWT gives -1 when the choice
	 * has no items and so nothing is selected.
	 */
	private Literal choiceSelectedItem() throws Exception
	{
		Choice c0;
		int r1;
		
		c0=(Choice)getObjectOrTypeError(0, Choice.class, "Choice");
		
		r1=c0.getSelectedIndex();
		return assignInteger(2, r1);
	}
	
	/**
	 * Selects by zero-based index from argument 1. AWT rejects an index outside the item range
	 * with IllegalArgumentException, which propagates out of evaluate.
	 */
	private Literal choiceSelectItem() throws Exception
	{
		Choice c0;
		int i1;
		
		c0=(Choice)getObjectOrTypeError(0, Choice.class, "Choice");
		i1=(int)getInteger(1);
		
		c0.select(i1);
		return trueGoal(2);
	}
	
	/**
	 * Creates a MinGuiPanel with its no-argument constructor; components are added to it later
	 * with the container handlers.
	 */
	private Literal panelCreate() throws Exception
	{
		MinGuiPanel r1;
		
		r1=new MinGuiPanel();
		
		return assignObject(1, r1);
	}
	
	/**
	 * Passes two integers from arguments 0 and 1 to the MinGuiPanel constructor; the result goes
	 * to index 3, matching the panel_create entry with count 3.
	 */
	private Literal panelCreateFull() throws Exception
	{
		int i0;
		int i1;
		MinGuiPanel r3;
		
		i0=(int)getInteger(0);
		i1=(int)getInteger(1);
		
		r3=new MinGuiPanel(i0, i1);
		
		return assignObject(3, r3);
	}
	
	/**
	 * Creates a MinGuiFrame with its no-argument constructor; it is not on screen until
	 * componentSetVisible is called with true.
	 */
	private Literal frameCreate() throws Exception
	{
		MinGuiFrame r1;
		
		r1=new MinGuiFrame();
		
		return assignObject(1, r1);
	}
	
	/**
	 * Essentially allows to specify the dimensions of the frame at creation.
	 */
	private Literal frameCreateFull() throws Exception
	{
		int i0;
		int i1;
		MinGuiFrame r3;
		
		i0=(int)getInteger(0);
		i1=(int)getInteger(1);
		
		r3=new MinGuiFrame(i0, i1);
		
		return assignObject(3, r3);
	}
	
	private Literal framePack() throws Exception
	{
		MinGuiFrame f0;
		
		// Only a MinGuiFrame passes this check, so a plain AWT Frame is reported as a type error
		// here, even though windowAddWindowListener accepts any Window.
		f0=(MinGuiFrame)getObjectOrTypeError(0, MinGuiFrame.class, "MinGuiFrame");
		
		// Sizes the frame to the size given at creation, or to the preferred sizes of its contents
		// when none was given.
		f0.pack();
		return trueGoal(1);
	}
	
	/**
	 * Releases the frame's native window resources through Window.dispose. The Java object stays
	 * usable, and a later framePack or show rebuilds the native window.
	 */
	private Literal frameDispose() throws Exception
	{
		MinGuiFrame f0;
		
		f0=(MinGuiFrame)getObjectOrTypeError(0, MinGuiFrame.class, "MinGuiFrame");
		
		f0.dispose();
		return trueGoal(1);
	}
	
	/**
	 * Replaces the text in the frame's title bar.
	 */
	private Literal frameSetTitle() throws Exception
	{
		MinGuiFrame f0;
		String s1;
		
		f0=(MinGuiFrame)getObjectOrTypeError(0, MinGuiFrame.class, "MinGuiFrame");
		s1=getString(1);
		
		f0.setTitle(s1);
		return trueGoal(2);
	}
	
	/**
	 * Attaches a MenuBar built with menuBarCreate and menuBarAdd. The argument must be a MenuBar
	 * object, so null cannot be used here to remove a bar.
	 */
	private Literal frameSetMenubar() throws Exception
	{
		MinGuiFrame f0;
		MenuBar m1;
		
		f0=(MinGuiFrame)getObjectOrTypeError(0, MinGuiFrame.class, "MinGuiFrame");
		m1=(MenuBar)getObjectOrTypeError(1, MenuBar.class, "MenuBar");
		
		f0.setMenuBar(m1);
		return trueGoal(2);
	}
	
	/**
	 * Creates a label with AWT's default left alignment; labelCreateFull or labelSetAlignment
	 * changes that.
	 */
	private Literal labelCreate() throws Exception
	{
		String s0;
		Label r2;
		
		s0=getString(0);
		
		r2=new Label(s0);
		
		return assignObject(2, r2);
	}
	
	/**
	 * Creates a label with an alignment chosen by the caller. MinGuiConverter.label_alignment
	 * reads argument 1 itself through this builtin and yields the AWT alignment int, instead of a
	 * getInteger call here.
	 */
	private Literal labelCreateFull() throws Exception
	{
		String s0;
		int label_alignment;
		Label r3;
		
		s0=getString(0);
		label_alignment=(MinGuiConverter.label_alignment(this, 1));
		
		r3=new Label(s0, label_alignment);
		
		return assignObject(3, r3);
	}
	
	/**
	 * Replaces the text the label shows; no layout is triggered by this call alone, so a longer
	 * text may be cut off until the container is laid out again.
	 */
	private Literal labelSetText() throws Exception
	{
		Label l0;
		String s1;
		
		l0=(Label)getObjectOrTypeError(0, Label.class, "Label");
		s1=getString(1);
		
		l0.setText(s1);
		return trueGoal(2);
	}
	
	/**
	 * Returns the label's current text.
	 */
	private Literal labelGetText() throws Exception
	{
		Label l0;
		String s1;
		
		l0=(Label)getObjectOrTypeError(0, Label.class, "Label");
		
		s1=l0.getText();
		
		return assignString(2, s1);
	}
	
	/**
	 * Uses the same converter as labelCreateFull, so both accept the same alignment forms. AWT
	 * rejects an int other than LEFT, CENTER or RIGHT with IllegalArgumentException.
	 */
	private Literal labelSetAlignment() throws Exception
	{
		Label l0;
		int label_alignment;
		
		l0=(Label)getObjectOrTypeError(0, Label.class, "Label");
		label_alignment=(MinGuiConverter.label_alignment(this, 1));
		
		l0.setAlignment(label_alignment);
		return trueGoal(2);
	}
	
	/**
	 * Creates a list with AWT defaults: four visible rows and single selection.
	 */
	private Literal listCreate() throws Exception
	{
		List r1;
		
		r1=new List();
		
		return assignObject(1, r1);
	}
	
	/**
	 * Argument 0 is the visible row count and argument 1 allows multiple selection when true, so
	 * (10, true) gives a ten-row multi-select list. AWT uses four rows when the count is 0.
	 */
	private Literal listCreateFull() throws Exception
	{
		int i0;
		boolean b1;
		List r3;
		
		i0=(int)getInteger(0);
		b1=(getBoolean(1));
		
		r3=new List(i0, b1);
		
		return assignObject(3, r3);
	}
	
	/**
	 * Item events fire when an entry is selected or deselected; the listener must already be an
	 * ItemListener object.
	 */
	private Literal listAddItemListener() throws Exception
	{
		List l0;
		ItemListener it1;
		
		l0=(List)getObjectOrTypeError(0, List.class, "List");
		it1=(ItemListener)getObjectOrTypeError(1, ItemListener.class, "ItemListener");
		
		l0.addItemListener(it1);
		
		return trueGoal(2);
	}
	
	/**
	 * Appends argument 1 after the last item.
	 */
	private Literal listAddItem() throws Exception
	{
		List l0;
		String s1;
		
		l0=(List)getObjectOrTypeError(0, List.class, "List");
		s1=getString(1);
		
		l0.addItem(s1);
		return trueGoal(2);
	}
	
	/**
	 * Inserts argument 1 at the zero-based position in argument 2. AWT appends instead when the
	 * position is below zero or not less than the item count, so ("x", 99) on a three-item list
	 * puts "x" at index 3.
	 */
	private Literal listAddItemAt() throws Exception
	{
		List l0;
		String s1;
		int i2;
		
		l0=(List)getObjectOrTypeError(0, List.class, "List");
		s1=getString(1);
		i2=(int)getInteger(2);
		
		l0.addItem(s1, i2);
		return trueGoal(3);
	}
	
	/**
	 * Removes every entry, so listGetItemCount returns 0 afterwards.
	 */
	private Literal listRemoveAll() throws Exception
	{
		List l0;
		
		l0=(List)getObjectOrTypeError(0, List.class, "List");
		
		l0.removeAll();
		return trueGoal(1);
	}

	/**
	 * Counts items, not visible rows; listGetRows gives the row count.
	 */
	private Literal listGetItemCount() throws Exception
	{
		List l0;
		int r1;
		
		l0=(List)getObjectOrTypeError(0, List.class, "List");
		
		r1=l0.getItemCount();
		return assignInteger(2, r1);
	}
	
	/**
	 * Removes the item at the zero-based index in argument 1, and later items shift down by one.
	 * Deleting index 0 twice therefore removes the first two original items.
	 */
	private Literal listDelItem() throws Exception
	{
		List l0;
		int i1;
		
		l0=(List)getObjectOrTypeError(0, List.class, "List");
		i1=(int)getInteger(1);
		
		l0.delItem(i1);
		return trueGoal(2);
	}
	
	/**
	 * Clears the selection of one index; other selected items stay selected in multiple mode.
	 */
	private Literal listDeselect() throws Exception
	{
		List l0;
		int i1;
		
		l0=(List)getObjectOrTypeError(0, List.class, "List");
		i1=(int)getInteger(1);
		
		l0.deselect(i1);
		return trueGoal(2);
	}
	
	/**
	 * Returns the text at the zero-based index in argument 1, written to index 3 to match the
	 * list_getItem count of 3.
	 */
	private Literal listGetItem() throws Exception
	{
		List l0;
		int i1;
		String r3;
		
		l0=(List)getObjectOrTypeError(0, List.class, "List");
		i1=(int)getInteger(1);
		
		r3=l0.getItem(i1);
		return assignString(3, r3);
	}
	
	/**
	 * Returns the number of visible rows set at creation, not the number of stored items.
	 */
	private Literal listGetRows() throws Exception
	{
		List l0;
		int r1;
		
		l0=(List)getObjectOrTypeError(0, List.class, "List");
		
		r1=l0.getRows();
		return assignInteger(2, r1);
	}
	
	/**
	 * Returns an index, not the item text. AWT gives -1 when nothing is selected and also, in
	 * multiple-selection mode, when more than one item is selected.
	 */
	private Literal listSelectedItem() throws Exception
	{
		List l0;
		int r1;
		
		l0=(List)getObjectOrTypeError(0, List.class, "List");
		
		r1=l0.getSelectedIndex();
		return assignInteger(2, r1);
	}
	
	/**
	 * Tests one position; this is the way to read the state of a multi-select list, where
	 * listSelectedItem can return -1.
	 */
	private Literal listIsIndexSelected() throws Exception
	{
		List l0;
		int i1;
		boolean r2;
		
		l0=(List)getObjectOrTypeError(0, List.class, "List");
		i1=(int)getInteger(1);
		
		r2=l0.isIndexSelected(i1);
		return assignBoolean(2, r2);
	}
	
	/**
	 * Scrolls the list so the item at the index is in view, leaving the selection unchanged.
	 */
	private Literal listMakeVisible() throws Exception
	{
		List l0;
		int i1;
		
		l0=(List)getObjectOrTypeError(0, List.class, "List");
		i1=(int)getInteger(1);
		
		l0.makeVisible(i1);
		return trueGoal(2);
	}
	
	/**
	 * Follows AWT's argument order: the new text is argument 1 and the index is argument 2, the
	 * same order as listAddItemAt.
	 */
	private Literal listReplaceItem() throws Exception
	{
		List l0;
		String s1;
		int i2;
		
		l0=(List)getObjectOrTypeError(0, List.class, "List");
		s1=getString(1);
		i2=(int)getInteger(2);
		
		l0.replaceItem(s1, i2);
		return trueGoal(3);
	}
	
	/**
	 * In single-selection mode, selecting one index drops the previous selection; in multiple
	 * mode, it adds to the current selection.
	 */
	private Literal listSelect() throws Exception
	{
		List l0;
		int i1;
		
		l0=(List)getObjectOrTypeError(0, List.class, "List");
		i1=(int)getInteger(1);
		
		l0.select(i1);
		return trueGoal(2);
	}
	
	/**
	 * Creates a MinGuiTextArea with its no-argument constructor.
	 */
	private Literal textAreaCreate() throws Exception
	{
		MinGuiTextArea r1;
		
		r1=new MinGuiTextArea();
		
		return assignObject(1, r1);
	}
	
	/**
	 * Passes two integers from arguments 0 and 1 to the MinGuiTextArea constructor, whose meaning
	 * is set there.
	 */
	private Literal textAreaCreateFull() throws Exception
	{
		int i0;
		int i1;
		MinGuiTextArea r3;
		
		i0=(int)getInteger(0);
		i1=(int)getInteger(1);
		
		r3=new MinGuiTextArea(i0, i1);
		
		return assignObject(3, r3);
	}
	
	/**
	 * Returns whatever MinGuiTextArea.getOutputStream yields. It is held as a plain Object, so the
	 * caller receives it as an opaque object value.
	 */
	private Literal textAreaGetOutputStream() throws Exception
	{
		MinGuiTextArea t0;
		Object r1;
		
		t0=(MinGuiTextArea)getObjectOrTypeError(0, MinGuiTextArea.class, "MinGuiTextArea");
		
		r1=t0.getOutputStream();
		return assignObject(2, r1);
	}
	
	/**
	 * Adds argument 1 after the existing text, with no separator inserted, so appending "a" then
	 * "b" shows "ab".
	 */
	private Literal textAreaAppend() throws Exception
	{
		MinGuiTextArea t0;
		String s1;
		
		t0=(MinGuiTextArea)getObjectOrTypeError(0, MinGuiTextArea.class, "MinGuiTextArea");
		s1=getString(1);
		
		t0.append(s1);
		return trueGoal(2);
	}
	
	/**
	 * Inserts argument 1 before the zero-based character position in argument 2; position 0 puts
	 * the text at the very start.
	 */
	private Literal textAreaInsert() throws Exception
	{
		MinGuiTextArea t0;
		String s1;
		int i2;
		
		t0=(MinGuiTextArea)getObjectOrTypeError(0, MinGuiTextArea.class, "MinGuiTextArea");
		s1=getString(1);
		i2=(int)getInteger(2);
		
		t0.insert(s1, i2);
		return trueGoal(3);
	}
	
	/**
	 * Replaces characters from the start in argument 2 up to, but not including, the end in
	 * argument 3. For example, "hello" with ("J", 0, 1) becomes "Jello".
	 */
	private Literal textAreaReplaceRange() throws Exception
	{
		MinGuiTextArea t0;
		String s1;
		int i2;
		int i3;
		
		t0=(MinGuiTextArea)getObjectOrTypeError(0, MinGuiTextArea.class, "MinGuiTextArea");
		s1=getString(1);
		i2=(int)getInteger(2);
		i3=(int)getInteger(3);
		
		t0.replaceRange(s1, i2, i3);
		return trueGoal(4);
	}
	
	/**
	 * Returns the area's column setting rather than the length of its text.
	 */
	private Literal textAreaGetColumns() throws Exception
	{
		MinGuiTextArea t0;
		int r1;
		
		t0=(MinGuiTextArea)getObjectOrTypeError(0, MinGuiTextArea.class, "MinGuiTextArea");
		
		r1=t0.getColumns();
		return assignInteger(2, r1);
	}
	
	/**
	 * Returns the area's row setting rather than the number of lines of text.
	 */
	private Literal textAreaGetRows() throws Exception
	{
		MinGuiTextArea t0;
		int r1;
		
		t0=(MinGuiTextArea)getObjectOrTypeError(0, MinGuiTextArea.class, "MinGuiTextArea");
		
		r1=t0.getRows();
		return assignInteger(2, r1);
	}
	
	/**
	 * Creates an empty text field with AWT's default width.
	 */
	private Literal textFieldCreate() throws Exception
	{
		TextField r1;
		
		r1=new TextField();
		
		return assignObject(1, r1);
	}
	
	/**
	 * Argument 0 is the column count, which sets the field's preferred width; the text starts
	 * empty.
	 */
	private Literal textFieldCreateFull() throws Exception
	{
		int i0;
		TextField r2;
		
		i0=(int)getInteger(0);
		
		r2=new TextField(i0);
		
		return assignObject(2, r2);
	}
	
	private Literal textFieldGetColumns() throws Exception
	{
		TextField t0;
		int r1;
		
		t0=(TextField)getObjectOrTypeError(0, TextField.class, "TextField");
		
		r1=t0.getColumns();
		return assignInteger(2, r1);
	}
	
	/**
	 * Argument 1 is read as a single character. A character such as '*' masks the typed text, and
	 * the zero character turns masking off again.
	 */
	private Literal textFieldSetEchoChar() throws Exception
	{
		TextField t0;
		char c1;
		
		t0=(TextField)getObjectOrTypeError(0, TextField.class, "TextField");
		c1=(getChar(1));
		
		t0.setEchoChar(c1);
		return trueGoal(2);
	}
	
	/**
	 * Text fields fire action events when Enter is pressed in them; the listener must already be
	 * an ActionListener object.
	 */
	private Literal textFieldAddActionListener() throws Exception
	{
		TextField t0;
		ActionListener al1;
		
		t0=(TextField)getObjectOrTypeError(0, TextField.class, "TextField");
		al1=(ActionListener)getObjectOrTypeError(1, ActionListener.class, "ActionListener");
		
		t0.addActionListener(al1);
		
		return trueGoal(2);
	}
	
	/**
	 * Accepts any TextComponent, so text fields and text areas both work; it returns the currently
	 * highlighted text.
	 */
	private Literal textComponentGetSelectedText() throws Exception
	{
		TextComponent t0;
		String r1;
		
		t0=(TextComponent)getObjectOrTypeError(0, TextComponent.class, "TextComponent");
		
		r1=t0.getSelectedText();
		return assignString(2, r1);
	}
	
	/**
	 * The end position is exclusive, so end minus start is the number of selected characters.
	 */
	private Literal textComponentGetSelectionEnd() throws Exception
	{
		TextComponent t0;
		int r1;
		
		t0=(TextComponent)getObjectOrTypeError(0, TextComponent.class, "TextComponent");
		
		r1=t0.getSelectionEnd();
		return assignInteger(2, r1);
	}
	
	/**
	 * Zero-based position of the first selected character; pair it with
	 * textComponentGetSelectionEnd for the range.
	 */
	private Literal textComponentGetSelectionStart() throws Exception
	{
		TextComponent t0;
		int r1;
		
		t0=(TextComponent)getObjectOrTypeError(0, TextComponent.class, "TextComponent");
		
		r1=t0.getSelectionStart();
		return assignInteger(2, r1);
	}
	
	/**
	 * Returns the full contents, whether the component is a text field or a text area.
	 */
	private Literal textComponentGetText() throws Exception
	{
		TextComponent t0;
		String r1;
		
		t0=(TextComponent)getObjectOrTypeError(0, TextComponent.class, "TextComponent");
		
		r1=t0.getText();
		return assignString(2, r1);
	}
	
	/**
	 * Writes the result to index 1, matching the count of 1 in the textComponent_isEditable entry.
	 */
	private Literal textComponentIsEditable() throws Exception
	{
		TextComponent t0;
		boolean r1;
		
		t0=(TextComponent)getObjectOrTypeError(0, TextComponent.class, "TextComponent");
		
		r1=t0.isEditable();
		return assignBoolean(1, r1);
	}
	
	/**
	 * Selects from argument 1 up to argument 2, exclusive. AWT adjusts out-of-range positions into
	 * the text bounds instead of failing.
	 */
	private Literal textComponentSelect() throws Exception
	{
		TextComponent t0;
		int i1;
		int i2;
		
		t0=(TextComponent)getObjectOrTypeError(0, TextComponent.class, "TextComponent");
		i1=(int)getInteger(1);
		i2=(int)getInteger(2);
		
		t0.select(i1, i2);
		return trueGoal(3);
	}
	
	/**
	 * Highlights the whole text; a later textComponentGetSelectedText then returns all of it.
	 */
	private Literal textComponentSelectAll() throws Exception
	{
		TextComponent t0;
		
		t0=(TextComponent)getObjectOrTypeError(0, TextComponent.class, "TextComponent");
		
		t0.selectAll();
		return trueGoal(1);
	}
	
	/**
	 * With false, the user can no longer type into the component, though textComponentSetText
	 * still changes its contents.
	 */
	private Literal textComponentSetEditable() throws Exception
	{
		TextComponent t0;
		boolean b1;
		
		t0=(TextComponent)getObjectOrTypeError(0, TextComponent.class, "TextComponent");
		b1=getBoolean(1);
		
		t0.setEditable(b1);
		return trueGoal(2);
	}
	
	/**
	 * Replaces the whole text and works on text fields and text areas alike, since both are
	 * TextComponent subclasses.
	 */
	private Literal textComponentSetText() throws Exception
	{
		TextComponent t0;
		String s1;
		
		t0=(TextComponent)getObjectOrTypeError(0, TextComponent.class, "TextComponent");
		s1=getString(1);
		
		t0.setText(s1);
		return trueGoal(2);
	}
	
	/**
	 * Adds the component in argument 2 under the string in argument 1. With a BorderLayout, the
	 * string picks a region such as "North"; with a CardLayout, it is the card name that
	 * cardLayoutShow later looks up.
	 */
	private Literal containerAddNamed() throws Exception
	{
		Container c0;
		String s1;
		Component c2;
		
		c0=(Container)getObjectOrTypeError(0, Container.class, "Container");
		s1=getString(1);
		c2=(Component)getObjectOrTypeError(2, Component.class, "Component");
		
		c0.add(s1, c2);
		return trueGoal(3);
	}
	
	/**
	 * Adds the component with no constraint. AWT first removes it from any previous parent, since
	 * a component has only one parent at a time.
	 */
	private Literal containerAdd() throws Exception
	{
		Container c0;
		Component c1;
		
		c0=(Container)getObjectOrTypeError(0, Container.class, "Container");
		c1=(Component)getObjectOrTypeError(1, Component.class, "Component");
		
		c0.add(c1);
		return trueGoal(2);
	}
	
	/**
	 * Set the layout before adding components with constraint strings, because AWT hands each
	 * string to the layout in effect when the component is added.
	 */
	private Literal containerSetLayout() throws Exception
	{
		Container c0;
		LayoutManager layout1;
		
		c0=(Container)getObjectOrTypeError(0, Container.class, "Container");
		layout1=(LayoutManager)getObjectOrTypeError(1, LayoutManager.class, "LayoutManager");
		
		c0.setLayout(layout1);
		return trueGoal(2);
	}
	
	/**
	 * Counts direct children only; components nested inside child panels are not included.
	 */
	private Literal containerGetComponentCount() throws Exception
	{
		Container c0;
		int r1;
		
		c0=(Container)getObjectOrTypeError(0, Container.class, "Container");
		
		r1=c0.getComponentCount();
		return assignInteger(2, r1);
	}
	
	/**
	 * Returns the child at a zero-based index in insertion order. An index outside 0 to the count
	 * minus 1 makes AWT throw ArrayIndexOutOfBoundsException.
	 */
	private Literal containerGetComponent() throws Exception
	{
		Container c0;
		int i1;
		Component r3;
		
		c0=(Container)getObjectOrTypeError(0, Container.class, "Container");
		i1=(int)getInteger(1);
		
		r3=c0.getComponent(i1);
		return assignObject(3, r3);
	}
	
	/**
	 * Width comes from argument 1 and height from argument 2; a layout manager on the parent may
	 * override this size the next time it lays the parent out.
	 */
	private Literal componentSetSize() throws Exception
	{
		Component c0;
		int i1;
		int i2;
		
		c0=(Component)getObjectOrTypeError(0, Component.class, "Component");
		i1=(int)getInteger(1);
		i2=(int)getInteger(2);
		
		c0.setSize(i1, i2);
		return trueGoal(3);
	}
	
	/**
	 * Mouse listeners get press, release, click, enter and exit events for this component;
	 * movement events need componentAddMouseMotionListener.
	 */
	private Literal componentAddMouseListener() throws Exception
	{
		Component c0;
		MouseListener ml1;
		
		c0=(Component)getObjectOrTypeError(0, Component.class, "Component");
		ml1=(MouseListener)getObjectOrTypeError(1, MouseListener.class, "MouseListener");
		
		c0.addMouseListener(ml1);
		
		return trueGoal(2);
	}
	
	/**
	 * Motion listeners get move and drag events, which plain mouse listeners do not receive.
	 */
	private Literal componentAddMouseMotionListener() throws Exception
	{
		Component c0;
		MouseMotionListener ml1;
		
		c0=(Component)getObjectOrTypeError(0, Component.class, "Component");
		ml1=(MouseMotionListener)getObjectOrTypeError(1, MouseMotionListener.class, "MouseMotionListener");
		
		c0.addMouseMotionListener(ml1);
		
		return trueGoal(2);
	}
	
	/**
	 * Focus listeners are told when this component gains or loses keyboard focus.
	 */
	private Literal componentAddFocusListener() throws Exception
	{
		Component c0;
		FocusListener fl1;
		
		c0=(Component)getObjectOrTypeError(0, Component.class, "Component");
		fl1=(FocusListener)getObjectOrTypeError(1, FocusListener.class, "FocusListener");
		
		c0.addFocusListener(fl1);
		
		return trueGoal(2);
	}
	
	/**
	 * Key events reach the listener only while this component has keyboard focus.
	 */
	private Literal componentAddKeyListener() throws Exception
	{
		Component c0;
		KeyListener kl1;
		
		c0=(Component)getObjectOrTypeError(0, Component.class, "Component");
		kl1=(KeyListener)getObjectOrTypeError(1, KeyListener.class, "KeyListener");
		
		c0.addKeyListener(kl1);
		
		return trueGoal(2);
	}
	
	/**
	 * Component listeners are told when this component is resized, moved, shown or hidden.
	 */
	private Literal componentAddComponentListener() throws Exception
	{
		Component c0;
		ComponentListener cl1;
		
		c0=(Component)getObjectOrTypeError(0, Component.class, "Component");
		cl1=(ComponentListener)getObjectOrTypeError(1, ComponentListener.class, "ComponentListener");
		
		c0.addComponentListener(cl1);
		
		return trueGoal(2);
	}
	
	/**
	 * A disabled component stays visible but ignores user input.
	 */
	private Literal componentSetEnabled() throws Exception
	{
		Component c0;
		boolean b1;
		
		c0=(Component)getObjectOrTypeError(0, Component.class, "Component");
		b1=getBoolean(1);
		
		c0.setEnabled(b1);
		return trueGoal(2);
	}
	
	/**
	 * Passing true on a frame puts it on screen. A component inside a container shows only if its
	 * ancestors are visible too.
	 */
	private Literal componentSetVisible() throws Exception
	{
		Component c0;
		boolean b1;
		
		c0=(Component)getObjectOrTypeError(0, Component.class, "Component");
		b1=getBoolean(1);
		
		c0.setVisible(b1);
		return trueGoal(2);
	}
	
	/**
	 * The colour must be a Color object, for example one from colorCreate or colorGetColor.
	 */
	private Literal componentSetBackground() throws Exception
	{
		Component c0;
		Color back1;
		
		c0=(Component)getObjectOrTypeError(0, Component.class, "Component");
		back1=(Color)getObjectOrTypeError(1, Color.class, "Color");
		
		c0.setBackground(back1);
		return trueGoal(2);
	}
	
	/**
	 * Sets the colour used for this component's text and drawing.
	 */
	private Literal componentSetForeground() throws Exception
	{
		Component c0;
		Color fore1;
		
		c0=(Component)getObjectOrTypeError(0, Component.class, "Component");
		fore1=(Color)getObjectOrTypeError(1, Color.class, "Color");
		
		c0.setForeground(fore1);
		return trueGoal(2);
	}
	
	/**
	 * The font must be a Font object, for example one from fontCreate.
	 */
	private Literal componentSetFont() throws Exception
	{
		Component c0;
		Font f1;
		
		c0=(Component)getObjectOrTypeError(0, Component.class, "Component");
		f1=(Font)getObjectOrTypeError(1, Font.class, "Font");
		
		c0.setFont(f1);
		return trueGoal(2);
	}
	
	/**
	 * When no background was set on this component, AWT returns the parent's background instead.
	 */
	private Literal componentGetBackground() throws Exception
	{
		Component c0;
		Color r1;
		
		c0=(Component)getObjectOrTypeError(0, Component.class, "Component");
		
		r1=c0.getBackground();
		return assignObject(2, r1);
	}
	
	/**
	 * When no foreground was set on this component, AWT returns the parent's foreground instead.
	 */
	private Literal componentGetForeground() throws Exception
	{
		Component c0;
		Color r1;
		
		c0=(Component)getObjectOrTypeError(0, Component.class, "Component");
		
		r1=c0.getForeground();
		return assignObject(2, r1);
	}
	
	/**
	 * When no font was set on this component, AWT returns the parent's font instead.
	 */
	private Literal componentGetFont() throws Exception
	{
		Component c0;
		Font r1;
		
		c0=(Component)getObjectOrTypeError(0, Component.class, "Component");
		
		r1=c0.getFont();
		return assignObject(2, r1);
	}
	
	/**
	 * Returns metrics for the font in argument 1, which need not be the component's own font. Use
	 * them to measure text before graphicsDrawString places it.
	 */
	private Literal componentGetFontMetrics() throws Exception
	{
		Component c0;
		Font f1;
		FontMetrics r3;
		
		c0=(Component)getObjectOrTypeError(0, Component.class, "Component");
		f1=(Font)getObjectOrTypeError(1, Font.class, "Font");
		
		r3=c0.getFontMetrics(f1);
		return assignObject(3, r3);
	}
	
	/**
	 * AWT returns null when the component has not been added to any container.
	 */
	private Literal componentGetParent() throws Exception
	{
		Component c0;
		Container r1;
		
		c0=(Component)getObjectOrTypeError(0, Component.class, "Component");
		
		r1=c0.getParent();
		return assignObject(2, r1);
	}
	
	/**
	 * Moves keyboard focus to the next component in traversal order.
	 */
	private Literal componentTransferFocus() throws Exception
	{
		Component c0;
		
		c0=(Component)getObjectOrTypeError(0, Component.class, "Component");
		
		c0.transferFocus();
		return trueGoal(1);
	}
	
	/**
	 * Coordinates are relative to the parent container, or to the screen for a top-level window; a
	 * layout manager may move the component again.
	 */
	private Literal componentSetLocation() throws Exception
	{
		Component c;
		int x, y;
		
		c = (Component)getObjectOrTypeError(0, Component.class, "Component");
		
		x = (int)getInteger(1);
		y = (int)getInteger(2);
		
		c.setLocation(x, y);
		return trueGoal(3);
	}
	
	/**
	 * Creates a menu item with a check mark, initially unchecked, labelled with argument 0.
	 */
	private Literal checkboxMenuItemCreate() throws Exception
	{
		String s0;
		CheckboxMenuItem r2;
		
		s0=getString(0);
		
		r2=new CheckboxMenuItem(s0);
		
		return assignObject(2, r2);
	}
	
	/**
	 * Writes the result to index 1, matching the count of 1 for checkboxMenuItem_getState.
	 */
	private Literal checkboxMenuItemGetState() throws Exception
	{
		CheckboxMenuItem c0;
		boolean r1;
		
		c0=(CheckboxMenuItem)getObjectOrTypeError(0, CheckboxMenuItem.class, "CheckboxMenuItem");
		
		r1=c0.getState();
		
		return assignBoolean(1, r1);
	}
	
	/**
	 * Sets the check mark directly, without the user selecting the item.
	 */
	private Literal checkboxMenuItemSetState() throws Exception
	{
		CheckboxMenuItem c0;
		boolean b1;
		
		c0=(CheckboxMenuItem)getObjectOrTypeError(0, CheckboxMenuItem.class, "CheckboxMenuItem");
		b1=getBoolean(1);
		
		c0.setState(b1);
		return trueGoal(2);
	}
	
	/**
	 * Creates a BorderLayout with no gaps between regions.
	 */
	private Literal borderLayoutCreate() throws Exception
	{
		BorderLayout r1;
		
		r1=new BorderLayout();
		
		return assignObject(1, r1);
	}
	
	/**
	 * Arguments 0 and 1 are the horizontal and vertical gaps, in pixels, between the regions.
	 */
	private Literal borderLayoutCreateFull() throws Exception
	{
		int i0;
		int i1;
		BorderLayout r3;
		
		i0=(int)getInteger(0);
		i1=(int)getInteger(1);
		
		r3=new BorderLayout(i0, i1);
		
		return assignObject(3, r3);
	}
	
	/**
	 * Creates a CardLayout with no margins; only one added component shows at a time.
	 */
	private Literal cardLayoutCreate() throws Exception
	{
		CardLayout r1;
		
		r1=new CardLayout();
		
		return assignObject(1, r1);
	}
	
	/**
	 * Arguments 0 and 1 are the horizontal and vertical gaps, which CardLayout puts around the
	 * card that is shown.
	 */
	private Literal cardLayoutCreateFull() throws Exception
	{
		int i0;
		int i1;
		CardLayout r3;
		
		i0=(int)getInteger(0);
		i1=(int)getInteger(1);
		
		r3=new CardLayout(i0, i1);
		
		return assignObject(3, r3);
	}
	
	/**
	 * Shows the card that containerAddNamed added to the container in argument 1 under the name in
	 * argument 2. AWT throws IllegalArgumentException if this layout is not the one set on that
	 * container, and an unknown name leaves the display unchanged.
	 */
	private Literal cardLayoutShow() throws Exception
	{
		CardLayout c0;
		Container c1;
		String s2;
		
		c0=(CardLayout)getObjectOrTypeError(0, CardLayout.class, "CardLayout");
		c1=(Container)getObjectOrTypeError(1, Container.class, "Container");
		s2=getString(2);
		
		c0.show(c1, s2);
		return trueGoal(3);
	}
	
	/**
	 * Creates a FlowLayout with AWT defaults: centred rows and 5-pixel horizontal and vertical
	 * gaps.
	 */
	private Literal flowLayoutCreate() throws Exception
	{
		FlowLayout r1;
		
		r1=new FlowLayout();
		
		return assignObject(1, r1);
	}
	
	/**
	 * MinGuiConverter.flow_layout_alignment reads argument 0 itself through this builtin and
	 * yields the AWT alignment int; gaps stay at the defaults.
	 */
	private Literal flowLayoutCreateAligned() throws Exception
	{
		int flow_layout_alignment;
		FlowLayout r2;
		
		flow_layout_alignment=(MinGuiConverter.flow_layout_alignment(this, 0));
		
		r2=new FlowLayout(flow_layout_alignment);
		
		return assignObject(2, r2);
	}
	
	/**
	 * Alignment from argument 0 goes through the same converter as flowLayoutCreateAligned;
	 * arguments 1 and 2 are the horizontal and vertical gaps in pixels.
	 */
	private Literal flowLayoutCreateFull() throws Exception
	{
		int flow_layout_alignment;
		int i1;
		int i2;
		FlowLayout r4;
		
		flow_layout_alignment=(MinGuiConverter.flow_layout_alignment(this, 0));
		i1=(int)getInteger(1);
		i2=(int)getInteger(2);
		
		r4=new FlowLayout(flow_layout_alignment, i1, i2);
		
		return assignObject(4, r4);
	}
	
	/**
	 * Creates a MinGuiGridBagConstraints object for the setters below to fill in.
	 */
	private Literal gridBagConstraintsCreate() throws Exception
	{
		MinGuiGridBagConstraints r1;
		
		r1=new MinGuiGridBagConstraints();
		
		return assignObject(1, r1);
	}
	
	/**
	 * The anchor comes from argument 1 through MinGuiConverter.gridbag_anchor, which reads the
	 * argument itself.
	 */
	private Literal gridBagConstraintsSetAnchor() throws Exception
	{
		MinGuiGridBagConstraints g0;
		int gridbag_constraints_anchor1;
		
		g0=(MinGuiGridBagConstraints)getObjectOrTypeError(0, MinGuiGridBagConstraints.class, "MinGuiGridBagConstraints");
		gridbag_constraints_anchor1=(MinGuiConverter.gridbag_anchor(this, 1));
		
		g0.setAnchor(gridbag_constraints_anchor1);
		return trueGoal(2);
	}
	
	/**
	 * The fill mode comes from argument 1 through MinGuiConverter.gridbag_fill.
	 */
	private Literal gridBagConstraintsSetFill() throws Exception
	{
		MinGuiGridBagConstraints g0;
		int gridbag_constraints_fill1;
		
		g0=(MinGuiGridBagConstraints)getObjectOrTypeError(0, MinGuiGridBagConstraints.class, "MinGuiGridBagConstraints");
		gridbag_constraints_fill1=(MinGuiConverter.gridbag_fill(this, 1));
		
		g0.setFill(gridbag_constraints_fill1);
		return trueGoal(2);
	}
	
	/**
	 * Height and width share MinGuiConverter.gridbag_dimension, so both setters accept the same
	 * forms for argument 1.
	 */
	private Literal gridBagConstraintsSetHeight() throws Exception
	{
		MinGuiGridBagConstraints g0;
		int gridbag_constraints_dimension1;
		
		g0=(MinGuiGridBagConstraints)getObjectOrTypeError(0, MinGuiGridBagConstraints.class, "MinGuiGridBagConstraints");
		gridbag_constraints_dimension1=(MinGuiConverter.gridbag_dimension(this, 1));
		
		g0.setHeight(gridbag_constraints_dimension1);
		return trueGoal(2);
	}
	
	private Literal gridBagConstraintsSetWidth() throws Exception
	{
		MinGuiGridBagConstraints g0;
		int gridbag_constraints_dimension1;
		
		g0=(MinGuiGridBagConstraints)getObjectOrTypeError(0, MinGuiGridBagConstraints.class, "MinGuiGridBagConstraints");
		gridbag_constraints_dimension1=(MinGuiConverter.gridbag_dimension(this, 1));
		
		g0.setWidth(gridbag_constraints_dimension1);
		return trueGoal(2);
	}
	
	/**
	 * The X and Y setters share MinGuiConverter.gridbag_position; this one passes the converted
	 * value to setGridx.
	 */
	private Literal gridBagConstraintsSetX() throws Exception
	{
		MinGuiGridBagConstraints g0;
		int gridbag_constraints_position1;
		
		g0=(MinGuiGridBagConstraints)getObjectOrTypeError(0, MinGuiGridBagConstraints.class, "MinGuiGridBagConstraints");
		gridbag_constraints_position1=(MinGuiConverter.gridbag_position(this, 1));
		
		g0.setGridx(gridbag_constraints_position1);
		return trueGoal(2);
	}
	
	/**
	 * The same conversion as gridBagConstraintsSetX, with the result passed to setGridy.
	 */
	private Literal gridBagConstraintsSetY() throws Exception
	{
		MinGuiGridBagConstraints g0;
		int gridbag_constraints_position1;
		
		g0=(MinGuiGridBagConstraints)getObjectOrTypeError(0, MinGuiGridBagConstraints.class, "MinGuiGridBagConstraints");
		gridbag_constraints_position1=(MinGuiConverter.gridbag_position(this, 1));
		
		g0.setGridy(gridbag_constraints_position1);
		return trueGoal(2);
	}
	
	/**
	 * Padding is a plain integer read with getInteger, with no converter, unlike anchor, fill,
	 * dimension and position.
	 */
	private Literal gridBagConstraintsSetPadx() throws Exception
	{
		MinGuiGridBagConstraints g0;
		int i1;
		
		g0=(MinGuiGridBagConstraints)getObjectOrTypeError(0, MinGuiGridBagConstraints.class, "MinGuiGridBagConstraints");
		i1=(int)getInteger(1);
		
		g0.setPadx(i1);
		return trueGoal(2);
	}
	
	private Literal gridBagConstraintsSetPady() throws Exception
	{
		MinGuiGridBagConstraints g0;
		int i1;
		
		g0=(MinGuiGridBagConstraints)getObjectOrTypeError(0, MinGuiGridBagConstraints.class, "MinGuiGridBagConstraints");
		i1=(int)getInteger(1);
		
		g0.setPady(i1);
		return trueGoal(2);
	}
	
	/**
	 * The weight is read with getDouble; the two weight setters are the only handlers here that
	 * take a floating value.
	 */
	private Literal gridBagConstraintsSetWeightx() throws Exception
	{
		MinGuiGridBagConstraints g0;
		double f1;
		
		g0=(MinGuiGridBagConstraints)getObjectOrTypeError(0, MinGuiGridBagConstraints.class, "MinGuiGridBagConstraints");
		f1=(getDouble(1));
		
		g0.setWeightx(f1);
		return trueGoal(2);
	}
	
	/**
	 * Same as gridBagConstraintsSetWeightx, with the value going to setWeighty.
	 */
	private Literal gridBagConstraintsSetWeighty() throws Exception
	{
		MinGuiGridBagConstraints g0;
		double f1;
		
		g0=(MinGuiGridBagConstraints)getObjectOrTypeError(0, MinGuiGridBagConstraints.class, "MinGuiGridBagConstraints");
		f1=(getDouble(1));
		
		g0.setWeighty(f1);
		return trueGoal(2);
	}
	
	/**
	 * Creates an empty GridBagLayout; components are tied to constraints with
	 * gridBagLayoutSetConstraints.
	 */
	private Literal gridBagLayoutCreate() throws Exception
	{
		GridBagLayout r1;
		
		r1=new GridBagLayout();
		
		return assignObject(1, r1);
	}
	
	/**
	 * Records the constraints in argument 2 for the component in argument 1. They take effect only
	 * when this layout is set on the container that holds that component.
	 */
	private Literal gridBagLayoutSetConstraints() throws Exception
	{
		GridBagLayout g0;
		Component c1;
		GridBagConstraints constraints2;
		
		g0=(GridBagLayout)getObjectOrTypeError(0, GridBagLayout.class, "GridBagLayout");
		c1=(Component)getObjectOrTypeError(1, Component.class, "Component");
		constraints2=(GridBagConstraints)getObjectOrTypeError(2, GridBagConstraints.class, "GridBagConstraints");
		
		g0.setConstraints(c1, constraints2);
		return trueGoal(3);
	}
	
	/**
	 * Arguments 0 and 1 are rows and columns. One of them may be 0, meaning any number, but AWT
	 * throws IllegalArgumentException when both are 0; (0, 3), for example, lays children out
	 * three per row.
	 */
	private Literal gridLayoutCreate() throws Exception
	{
		int i0;
		int i1;
		GridLayout r3;
		
		i0=(int)getInteger(0);
		i1=(int)getInteger(1);
		
		r3=new GridLayout(i0, i1);
		
		return assignObject(3, r3);
	}
	
	/**
	 * Same rows and columns rules as gridLayoutCreate, plus horizontal and vertical gaps from
	 * arguments 2 and 3.
	 */
	private Literal gridLayoutCreateFull() throws Exception
	{
		int i0;
		int i1;
		int i2;
		int i3;
		GridLayout r5;
		
		i0=(int)getInteger(0);
		i1=(int)getInteger(1);
		i2=(int)getInteger(2);
		i3=(int)getInteger(3);
		
		r5=new GridLayout(i0, i1, i2, i3);
		
		return assignObject(5, r5);
	}
	
	/**
	 * Creates a group that keeps at most one of its checkboxes selected.
	 */
	private Literal checkboxGroupCreate() throws Exception
	{
		CheckboxGroup r1;
		
		r1=new CheckboxGroup();
		
		return assignObject(1, r1);
	}
	
	/**
	 * AWT returns null when no checkbox in the group is selected.
	 */
	private Literal checkboxGroupGetSelectedCheckbox() throws Exception
	{
		CheckboxGroup c0;
		Checkbox r1;
		
		c0=(CheckboxGroup)getObjectOrTypeError(0, CheckboxGroup.class, "CheckboxGroup");
		
		r1=c0.getSelectedCheckbox();
		return assignObject(2, r1);
	}
	
	/**
	 * The checkbox must already belong to this group; selecting it clears the previous selection.
	 */
	private Literal checkboxGroupSetSelectedCheckbox() throws Exception
	{
		CheckboxGroup c0;
		Checkbox box1;
		
		c0=(CheckboxGroup)getObjectOrTypeError(0, CheckboxGroup.class, "CheckboxGroup");
		box1=(Checkbox)getObjectOrTypeError(1, Checkbox.class, "Checkbox");
		
		c0.setSelectedCheckbox(box1);
		return trueGoal(2);
	}
	
	/**
	 * The name comes from argument 0, the style from argument 1 through
	 * MinGuiConverter.font_style, and the point size from argument 2. AWT does not reject an
	 * unknown name here and falls back to a default family.
	 */
	private Literal fontCreate() throws Exception
	{
		String s0;
		int font_style1;
		int i2;
		Font r4;
		
		s0=getString(0);
		font_style1=(MinGuiConverter.font_style(this, 1));
		i2=(int)getInteger(2);
		
		r4=new Font(s0, font_style1,i2);
		
		return assignObject(4, r4);
	}
	
	/**
	 * Looks up a Java system property named by argument 0 and decodes it as a font. AWT returns
	 * null when that property is not set.
	 */
	private Literal fontGetFont() throws Exception
	{
		String s0;
		Font r2;
		
		s0=getString(0);
		
		r2=Font.getFont(s0);
		
		return assignObject(2, r2);
	}
	
	/**
	 * Works like fontGetFont, but returns the font in argument 1 when the property is missing, so
	 * that case does not yield null.
	 */
	private Literal fontGetFontFallback() throws Exception
	{
		String s0;
		Font f1;
		Font r3;
		
		s0=getString(0);
		f1=(Font)getObjectOrTypeError(1, Font.class, "Font");
		
		r3=Font.getFont(s0, f1);
		
		return assignObject(3, r3);
	}
	
	/**
	 * Returns the family the font resolved to, which can differ from the name it was created with
	 * and which fontGetName returns.
	 */
	private Literal fontGetFamily() throws Exception
	{
		Font f0;
		String r1;
		
		f0=(Font)getObjectOrTypeError(0, Font.class, "Font");
		
		r1=f0.getFamily();
		
		return assignString(2, r1);
	}
	
	/**
	 * Returns the name the font was created with, such as the string passed to fontCreate.
	 */
	private Literal fontGetName() throws Exception
	{
		Font f0;
		String r1;
		
		f0=(Font)getObjectOrTypeError(0, Font.class, "Font");
		
		r1=f0.getName();
		
		return assignString(2, r1);
	}
	
	/**
	 * Returns the point size as an int, e.g. 12 for a font created with size 12.
	 */
	private Literal fontGetSize() throws Exception
	{
		Font f0;
		int r1;
		
		f0=(Font)getObjectOrTypeError(0, Font.class, "Font");
		
		r1=f0.getSize();
		
		return assignInteger(2, r1);
	}
	
	/**
	 * Red, green and blue come from arguments 0 to 2, each in 0 to 255; AWT throws
	 * IllegalArgumentException for any component outside that range, such as 256.
	 */
	private Literal colorCreate() throws Exception
	{
		int i0;
		int i1;
		int i2;
		Color r4;
		
		i0=(int)getInteger(0);
		i1=(int)getInteger(1);
		i2=(int)getInteger(2);
		
		r4=new Color(i0, i1, i2);
		
		return assignObject(4, r4);
	}
	
	/**
	 * Looks up a colour by the string in argument 0 through MinGuiColor.getColor, which decides
	 * which strings it accepts.
	 */
	private Literal colorGetColor() throws Exception
	{
		String s0;
		Color r2;
		
		s0=getString(0);
		
		r2=MinGuiColor.getColor(s0);
		
		return assignObject(2, r2);
	}
	
	/**
	 * Creates an empty menu bar for frameSetMenubar.
	 */
	private Literal menuBarCreate() throws Exception
	{
		MenuBar r1;
		
		r1=new MenuBar();
		
		return assignObject(1, r1);
	}
	
	/**
	 * Menus appear in the bar in the order they are added.
	 */
	private Literal menuBarAdd() throws Exception
	{
		MenuBar m0;
		Menu m1;
		
		m0=(MenuBar)getObjectOrTypeError(0, MenuBar.class, "MenuBar");
		m1=(Menu)getObjectOrTypeError(1, Menu.class, "Menu");
		
		m0.add(m1);
		return trueGoal(2);
	}
	
	/**
	 * Marks one menu as the help menu, which some platforms place apart from the others.
	 */
	private Literal menuBarSetHelpMenu() throws Exception
	{
		MenuBar m0;
		Menu m1;
		
		m0=(MenuBar)getObjectOrTypeError(0, MenuBar.class, "MenuBar");
		m1=(Menu)getObjectOrTypeError(1, Menu.class, "Menu");
		
		m0.setHelpMenu(m1);
		return trueGoal(2);
	}
	
	/**
	 * Creates an empty menu titled with argument 0.
	 */
	private Literal menuCreate() throws Exception
	{
		String s0;
		Menu r2;
		
		s0=getString(0);
		
		r2=new Menu(s0);
		
		return assignObject(2, r2);
	}
	
	/**
	 * Menu extends MenuItem, so passing a Menu here nests it as a submenu.
	 */
	private Literal menuAdd() throws Exception
	{
		Menu m0;
		MenuItem m1;
		
		m0=(Menu)getObjectOrTypeError(0, Menu.class, "Menu");
		m1=(MenuItem)getObjectOrTypeError(1, MenuItem.class, "MenuItem");
		
		m0.add(m1);
		return trueGoal(2);
	}
	
	/**
	 * Appends a separator line after the items added so far.
	 */
	private Literal menuAddSeparator() throws Exception
	{
		Menu m0;
		
		m0=(Menu)getObjectOrTypeError(0, Menu.class, "Menu");
		
		m0.addSeparator();
		return trueGoal(1);
	}
	
	/**
	 * Works on any MenuComponent, so menu bars, menus and items all accept it.
	 */
	private Literal menuComponentSetFont() throws Exception
	{
		MenuComponent m0;
		Font f1;
		
		m0=(MenuComponent)getObjectOrTypeError(0, MenuComponent.class, "MenuComponent");
		f1=(Font)getObjectOrTypeError(1, Font.class, "Font");
		
		m0.setFont(f1);
		return trueGoal(2);
	}
	
	/**
	 * Returns the font set on this menu component, falling back to its parent's font when none was
	 * set.
	 */
	private Literal menuComponentGetFont() throws Exception
	{
		MenuComponent m0;
		Font r1;
		
		m0=(MenuComponent)getObjectOrTypeError(0, MenuComponent.class, "MenuComponent");
		
		r1=m0.getFont();
		return assignObject(2, r1);
	}
	
	/**
	 * Returns the MenuContainer holding this component, such as a Menu or MenuBar; AWT gives null
	 * when it has not been added anywhere.
	 */
	private Literal menuComponentGetParent() throws Exception
	{
		MenuComponent m0;
		MenuContainer r1;
		
		m0=(MenuComponent)getObjectOrTypeError(0, MenuComponent.class, "MenuComponent");
		
		r1=m0.getParent();
		return assignObject(2, r1);
	}
	
	/**
	 * Creates a plain menu item labelled with argument 0.
	 */
	private Literal menuItemCreate() throws Exception
	{
		String s0;
		MenuItem r2;
		
		s0=getString(0);
		
		r2=new MenuItem(s0);
		
		return assignObject(2, r2);
	}
	
	/**
	 * Changes the text shown for the item in its menu.
	 */
	private Literal menuItemSetLabel() throws Exception
	{
		MenuItem m0;
		String s1;
		
		m0=(MenuItem)getObjectOrTypeError(0, MenuItem.class, "MenuItem");
		s1=getString(1);
		
		m0.setLabel(s1);
		return trueGoal(2);
	}
	
	/**
	 * Action events fire when the user chooses the item; the listener must already be an
	 * ActionListener object.
	 */
	private Literal menuItemAddActionListener() throws Exception
	{
		MenuItem m0;
		ActionListener al1;
		
		m0=(MenuItem)getObjectOrTypeError(0, MenuItem.class, "MenuItem");
		al1=(ActionListener)getObjectOrTypeError(1, ActionListener.class, "ActionListener");
		
		m0.addActionListener(al1);
		return trueGoal(2);
	}
	
	/**
	 * Resolves the file name in argument 2 against the URL in argument 1. Applet.getImage returns
	 * at once and loads pixels later, so use mediaTrackerAddImage and mediaTrackerWaitForAll to
	 * wait before drawing.
	 */
	private Literal appletGetImage() throws Exception
	{
		Applet a0;
		URL u1;
		String filename2;
		Image r4;
		
		a0=(Applet)getObjectOrTypeError(0, Applet.class, "Applet");
		u1=(URL)getObjectOrTypeError(1, URL.class, "URL");
		filename2=(getString(2));
		
		r4=a0.getImage(u1, filename2);
		return assignObject(4, r4);
	}
	
	/**
	 * Returns the URL of the directory holding the applet's code, a common base for
	 * appletGetImage.
	 */
	private Literal appletGetCodeBase() throws Exception
	{
		Applet a0;
		URL r1;
		
		a0=(Applet)getObjectOrTypeError(0, Applet.class, "Applet");
		
		r1=a0.getCodeBase();
		return assignObject(2, r1);
	}
	
	/**
	 * Returns the URL of the document that embeds the applet.
	 */
	private Literal appletGetDocumentBase() throws Exception
	{
		Applet a0;
		URL r1;
		
		a0=(Applet)getObjectOrTypeError(0, Applet.class, "Applet");
		
		r1=a0.getDocumentBase();
		return assignObject(2, r1);
	}
	
	/**
	 * Turns a URL object, such as one from appletGetCodeBase, into its string form.
	 */
	private Literal urlToExternalForm() throws Exception
	{
		URL u0;
		String s1;
		
		u0=(URL)getObjectOrTypeError(0, URL.class, "URL");
		
		s1=u0.toExternalForm();
		return assignString(2, s1);
	}
	
	/**
	 * Draws the image with its top-left corner at arguments 2 and 3. AWT's boolean result about
	 * whether the image is fully loaded is discarded, so the goal succeeds either way, and the
	 * observer in argument 4 is notified as more of the image arrives.
	 */
	private Literal graphicsDrawImage() throws Exception
	{
		Graphics g0;
		Image im1;
		int i2;
		int i3;
		ImageObserver io4;
		
		g0=(Graphics)getObjectOrTypeError(0, Graphics.class, "Graphics");
		im1=(Image)getObjectOrTypeError(1, Image.class, "Image");
		i2=(int)getInteger(2);
		i3=(int)getInteger(3);
		io4=(ImageObserver)getObjectOrTypeError(4, ImageObserver.class, "ImageObserver");
		
		g0.drawImage(im1, i2, i3, io4);
		return trueGoal(5);
	}
	
	/**
	 * Arguments 1 to 4 are the bounding box, 5 is the start angle and 6 is the arc angle, in
	 * degrees counter-clockwise from three o'clock. For example, (0, 0, 100, 100, 0, 90) draws the
	 * upper-right quarter of a circle.
	 */
	private Literal graphicsDrawArc() throws Exception
	{
		Graphics g0;
		int i1;
		int i2;
		int i3;
		int i4;
		int i5;
		int i6;
		
		g0=(Graphics)getObjectOrTypeError(0, Graphics.class, "Graphics");
		i1=(int)getInteger(1);
		i2=(int)getInteger(2);
		i3=(int)getInteger(3);
		i4=(int)getInteger(4);
		i5=(int)getInteger(5);
		i6=(int)getInteger(6);
		
		g0.drawArc(i1, i2, i3, i4, i5, i6);
		return trueGoal(7);
	}
	
	/**
	 * Draws from the point in arguments 1 and 2 to the point in arguments 3 and 4, both ends
	 * included.
	 */
	private Literal graphicsDrawLine() throws Exception
	{
		Graphics g0;
		int i1;
		int i2;
		int i3;
		int i4;
		
		g0=(Graphics)getObjectOrTypeError(0, Graphics.class, "Graphics");
		i1=(int)getInteger(1);
		i2=(int)getInteger(2);
		i3=(int)getInteger(3);
		i4=(int)getInteger(4);
		
		g0.drawLine(i1, i2, i3, i4);
		return trueGoal(5);
	}
	
	/**
	 * Arguments 1 to 4 are the bounding box x, y, width and height; equal width and height give a
	 * circle.
	 */
	private Literal graphicsDrawOval() throws Exception
	{
		Graphics g0;
		int i1;
		int i2;
		int i3;
		int i4;
		
		g0=(Graphics)getObjectOrTypeError(0, Graphics.class, "Graphics");
		i1=(int)getInteger(1);
		i2=(int)getInteger(2);
		i3=(int)getInteger(3);
		i4=(int)getInteger(4);
		
		g0.drawOval(i1, i2, i3, i4);
		return trueGoal(5);
	}
	
	/**
	 * The outline has its edges at x and x plus width, so (0, 0, 10, 10) touches pixels 0 through
	 * 10, one more than graphicsFillRect covers.
	 */
	private Literal graphicsDrawRect() throws Exception
	{
		Graphics g0;
		int i1;
		int i2;
		int i3;
		int i4;
		
		g0=(Graphics)getObjectOrTypeError(0, Graphics.class, "Graphics");
		i1=(int)getInteger(1);
		i2=(int)getInteger(2);
		i3=(int)getInteger(3);
		i4=(int)getInteger(4);
		
		g0.drawRect(i1, i2, i3, i4);
		return trueGoal(5);
	}
	
	/**
	 * The y coordinate in argument 3 is the text baseline, not its top, so y 0 draws most of the
	 * text above the visible area.
	 */
	private Literal graphicsDrawString() throws Exception
	{
		Graphics g0;
		String s1;
		int i2;
		int i3;
		
		g0=(Graphics)getObjectOrTypeError(0, Graphics.class, "Graphics");
		s1=getString(1);
		i2=(int)getInteger(2);
		i3=(int)getInteger(3);
		
		g0.drawString(s1, i2, i3);
		return trueGoal(4);
	}
	
	/**
	 * Fills the pie wedge that graphicsDrawArc would outline with the same arguments.
	 */
	private Literal graphicsFillArc() throws Exception
	{
		Graphics g0;
		int i1;
		int i2;
		int i3;
		int i4;
		int i5;
		int i6;
		
		g0=(Graphics)getObjectOrTypeError(0, Graphics.class, "Graphics");
		i1=(int)getInteger(1);
		i2=(int)getInteger(2);
		i3=(int)getInteger(3);
		i4=(int)getInteger(4);
		i5=(int)getInteger(5);
		i6=(int)getInteger(6);
		
		g0.fillArc(i1, i2, i3, i4, i5, i6);
		return trueGoal(7);
	}
	
	/**
	 * Fills the oval inside the given bounding box with the current colour.
	 */
	private Literal graphicsFillOval() throws Exception
	{
		Graphics g0;
		int i1;
		int i2;
		int i3;
		int i4;
		
		g0=(Graphics)getObjectOrTypeError(0, Graphics.class, "Graphics");
		i1=(int)getInteger(1);
		i2=(int)getInteger(2);
		i3=(int)getInteger(3);
		i4=(int)getInteger(4);
		
		g0.fillOval(i1, i2, i3, i4);
		return trueGoal(5);
	}
	
	/**
	 * Fills from x to x plus width minus 1, so (0, 0, 10, 10) covers exactly 10 by 10 pixels.
	 */
	private Literal graphicsFillRect() throws Exception
	{
		Graphics g0;
		int i1;
		int i2;
		int i3;
		int i4;
		
		g0=(Graphics)getObjectOrTypeError(0, Graphics.class, "Graphics");
		i1=(int)getInteger(1);
		i2=(int)getInteger(2);
		i3=(int)getInteger(3);
		i4=(int)getInteger(4);
		
		g0.fillRect(i1, i2, i3, i4);
		return trueGoal(5);
	}
	
	/**
	 * Affects later drawing calls on this Graphics object only, not on the component's other
	 * Graphics objects.
	 */
	private Literal graphicsSetColor() throws Exception
	{
		Graphics g0;
		Color c1;
		
		g0=(Graphics)getObjectOrTypeError(0, Graphics.class, "Graphics");
		c1=(Color)getObjectOrTypeError(1, Color.class, "Color");
		
		g0.setColor(c1);
		return trueGoal(2);
	}
	
	/**
	 * Sets the font used by later graphicsDrawString calls on this Graphics object.
	 */
	private Literal graphicsSetFont() throws Exception
	{
		Graphics g0;
		Font f1;
		
		g0=(Graphics)getObjectOrTypeError(0, Graphics.class, "Graphics");
		f1=(Font)getObjectOrTypeError(1, Font.class, "Font");
		
		g0.setFont(f1);
		return trueGoal(2);
	}
	
	/**
	 * The component in argument 0 is the one on which the tracked images will be drawn.
	 */
	private Literal mediaTrackerCreate() throws Exception
	{
		Component c0;
		MediaTracker r2;
		
		c0=(Component)getObjectOrTypeError(0, Component.class, "Component");
		
		r2=new MediaTracker(c0);
		return assignObject(2, r2);
	}
	
	/**
	 * Argument 2 is the tracking ID; AWT loads images with lower IDs in preference to higher ones.
	 */
	private Literal mediaTrackerAddImage() throws Exception
	{
		MediaTracker m0;
		Image im1;
		int i2;
		
		m0=(MediaTracker)getObjectOrTypeError(0, MediaTracker.class, "MediaTracker");
		im1=(Image)getObjectOrTypeError(1, Image.class, "Image");
		i2=(int)getInteger(2);
		
		m0.addImage(im1, i2);
		return trueGoal(3);
	}
	
	/**
	 * Blocks the calling thread until every tracked image has finished, failed or been aborted, so
	 * success here does not prove the images loaded. An interrupt raises InterruptedException,
	 * which leaves evaluate through its throws clause.
	 */
	private Literal mediaTrackerWaitForAll() throws Exception
	{
		MediaTracker m0;
		
		m0=(MediaTracker)getObjectOrTypeError(0, MediaTracker.class, "MediaTracker");
		
		m0.waitForAll();
		return trueGoal(1);
	}
	
	/**
	 * MinGuiConverter.scrollpane_display_policy reads argument 0 itself and yields AWT's policy
	 * int; the result goes to index 2.
	 */
	private Literal scrollPaneCreateWithPolicy() throws Exception
	{
		int scrollpane_display_policy;
		ScrollPane r1;
		
		scrollpane_display_policy=(MinGuiConverter.scrollpane_display_policy(this, 0));
		r1=new ScrollPane(scrollpane_display_policy);
		return assignObject(2, r1);
	}
	
	/**
	 * Creates a scroll pane with AWT's default policy, which shows scrollbars only when needed.
	 */
	private Literal scrollPaneCreate() throws Exception
	{
		ScrollPane r1;
		
		r1=new ScrollPane();
		return assignObject(1, r1);
	}
	
	/**
	 * The orientation comes from argument 0 through MinGuiConverter.scrollbar_orientation; AWT
	 * sets value 0, visible amount 10, minimum 0 and maximum 100.
	 */
	private Literal scrollbarCreate() throws Exception
	{
		int scrollbar_orientation;
		Scrollbar r1;
		
		scrollbar_orientation=(MinGuiConverter.scrollbar_orientation(this, 0));
		r1=new Scrollbar(scrollbar_orientation);
		return assignObject(2, r1);
	}
	
	/**
	 * Arguments 1 to 4 are value, visible amount, minimum and maximum in AWT's order. The largest
	 * reachable value is the maximum minus the visible amount, so (0, 10, 0, 100) lets the value
	 * run from 0 to 90.
	 */
	private Literal scrollbarCreateFull() throws Exception
	{
		int scrollbar_orientation;
		int i1, i2, i3, i4;
		Scrollbar r;
		
		scrollbar_orientation=(MinGuiConverter.scrollbar_orientation(this, 0));
		i1=(int)getInteger(1);
		i2=(int)getInteger(2);
		i3=(int)getInteger(3);
		i4=(int)getInteger(4);
		
		r=new Scrollbar(scrollbar_orientation, i1, i2, i3, i4);
		return assignObject(6, r);
	}
	
	/**
	 * Adjustment events fire whenever the scrollbar value changes, whether from the user or from
	 * code.
	 */
	private Literal scrollbarAddAdjustmentListener() throws Exception
	{
		Scrollbar s0;
		AdjustmentListener a1;
		
		s0=(Scrollbar)getObjectOrTypeError(0, Scrollbar.class, "Scrollbar");
		a1=(AdjustmentListener)getObjectOrTypeError(1, AdjustmentListener.class, "AdjustmentListener");
		
		s0.addAdjustmentListener(a1);
		return trueGoal(2);
	}
	
	/**
	 * Returns the current value, which stays between the minimum and the maximum minus the visible
	 * amount.
	 */
	private Literal scrollbarGetValue() throws Exception
	{
		Scrollbar s0;
		int r1;
		
		s0=(Scrollbar)getObjectOrTypeError(0, Scrollbar.class, "Scrollbar");
		r1=s0.getValue();
		return assignInteger(2, r1);
	}
	
	/**
	 * AWT adjusts the value and visible amount if needed to fit the new maximum, rather than
	 * failing.
	 */
	private Literal scrollbarSetMaximum() throws Exception
	{
		Scrollbar s0;
		int i1;
		
		s0=(Scrollbar)getObjectOrTypeError(0, Scrollbar.class, "Scrollbar");
		i1=(int)getInteger(1);
		
		s0.setMaximum(i1);
		return trueGoal(2);
	}
	
	/**
	 * AWT adjusts the other settings if needed to fit the new minimum, rather than failing.
	 */
	private Literal scrollbarSetMinimum() throws Exception
	{
		Scrollbar s0;
		int i1;
		
		s0=(Scrollbar)getObjectOrTypeError(0, Scrollbar.class, "Scrollbar");
		i1=(int)getInteger(1);
		
		s0.setMinimum(i1);
		return trueGoal(2);
	}
	
	/**
	 * Sets how far the value moves when the user clicks a scrollbar arrow.
	 */
	private Literal scrollbarSetUnitIncrement() throws Exception
	{
		Scrollbar s0;
		int i1;
		
		s0=(Scrollbar)getObjectOrTypeError(0, Scrollbar.class, "Scrollbar");
		i1=(int)getInteger(1);
		
		s0.setUnitIncrement(i1);
		return trueGoal(2);
	}
	
	/**
	 * AWT clamps a value into the minimum to maximum-minus-visible range; with 0, 100 and visible
	 * 10, setting 95 gives 90.
	 */
	private Literal scrollbarSetValue() throws Exception
	{
		Scrollbar s0;
		int i1;
		
		s0=(Scrollbar)getObjectOrTypeError(0, Scrollbar.class, "Scrollbar");
		i1=(int)getInteger(1);
		
		s0.setValue(i1);
		return trueGoal(2);
	}
	
	/**
	 * Sets the thumb size, which also lowers the largest reachable value by the same amount.
	 */
	private Literal scrollbarSetVisibleAmount() throws Exception
	{
		Scrollbar s0;
		int i1;
		
		s0=(Scrollbar)getObjectOrTypeError(0, Scrollbar.class, "Scrollbar");
		i1=(int)getInteger(1);
		
		s0.setVisibleAmount(i1);
		return trueGoal(2);
	}
	
	/**
	 * Accepts any AWT Window, unlike the frame handlers, which require a MinGuiFrame.
	 */
	private Literal windowAddWindowListener() throws Exception
	{
		Window w0;
		WindowListener wl1;
		
		w0=(Window)getObjectOrTypeError(0, Window.class, "Window");
		wl1=(WindowListener)getObjectOrTypeError(1, WindowListener.class, "WindowListener");
		
		w0.addWindowListener(wl1);
		return trueGoal(2);
	}
	
	/**
	 * The coordinate is relative to the component that received the event, such as a canvas, not
	 * to the screen.
	 */
	private Literal mouseEventGetX() throws Exception
	{
		MouseEvent m0;
		int r1;
		
		m0=(MouseEvent)getObjectOrTypeError(0, MouseEvent.class, "MouseEvent");
		r1=m0.getX();
		return assignInteger(2, r1);
	}
	
	/**
	 * Like mouseEventGetX, this coordinate is relative to the source component, with y growing
	 * downward.
	 */
	private Literal mouseEventGetY() throws Exception
	{
		MouseEvent m0;
		int r1;
		
		m0=(MouseEvent)getObjectOrTypeError(0, MouseEvent.class, "MouseEvent");
		r1=m0.getY();
		return assignInteger(2, r1);
	}
}
