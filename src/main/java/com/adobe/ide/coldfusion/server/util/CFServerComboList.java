/*
 * Builds a read-only server picker: an SWT Combo wrapped in a JFace ComboViewer whose input is a
 * blank entry, the server infos and a final add-server label. createServerListCombo must run
 * first, because srvList and comboViewer stay null until then and the other methods use them. The
 * label provider turns strings, servers and virtual hosts into display text. getSelectionObject
 * maps the combo's selected index back to the input element, and the optional focus listener
 * clears text that matches no shown label.
 */
package com.adobe.ide.coldfusion.server.util;

import com.adobe.ide.coldfusion.server.core.CFServerInfo;
import com.adobe.ide.coldfusion.server.core.CFServerManager;
import com.adobe.ide.coldfusion.server.core.CFVirtualHostServer;

import java.util.ArrayList;
import java.util.Arrays;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

public class CFServerComboList
{
	private Combo srvList;
	/**
	 * Holds the constructor's list until setItems replaces it with the viewer input, which adds
	 * the blank and add-server entries.
	 */
	private ArrayList<CFServerInfo> servers;
	private ArrayList<String> serverNames;
	private ComboViewer comboViewer;
	
	/**
	 * After setItems the count includes the blank and add-server entries, so three servers report
	 * five.
	 */
	public int getServerCount() {
		return servers.size();
	}
	
	public Combo getSrvList()
	{
		return srvList;
	}
	
	public CFServerComboList()
	{
		// Fetched with false here, while setItems passes true, so the list can change once
		// createServerListCombo runs.
		servers = CFServerManager.getInstance().getServerInfos(false);
	}
	
	public Object getSelectionObject() {
		// An index of -1 means nothing is selected.
		if (srvList.getSelectionIndex() == -1)
			return null;
		// Combo indices line up with the input list because ArrayContentProvider yields elements
		// in list order and no sorter is set. Index 0 is therefore the blank string and the last
		// index the add-server label; callers get a String for those and a server object
		// otherwise.
		ArrayList selection = (ArrayList) comboViewer.getInput();
		return selection.get(srvList.getSelectionIndex());
	}
	
	public void setItems()
	{
		// the list holds an empty entry, the servers and a trailing "add server" entry
		ArrayList servers = new ArrayList();
		servers.add("");
		servers.addAll(CFServerManager.getInstance().getServerInfos(true));
		servers.add(Messages.getString("CFServerComboList.addServer"));
		this.servers = servers;
		comboViewer.setInput(servers);
	}
	
	public void createServerListCombo(Composite composite)
	{
		srvList = new Combo(composite, SWT.BORDER | SWT.READ_ONLY);

		GridData gd;
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 1;
		srvList.setLayoutData(gd);
		
		comboViewer = new ComboViewer(srvList);
		comboViewer.setContentProvider(new ArrayContentProvider());
		// The input is set before the label provider is installed; getText below supplies the
		// shown labels.
		setItems();
		comboViewer.setLabelProvider(new ILabelProvider() {

			@Override
			public void removeListener(ILabelProviderListener listener) {

			}

			@Override
			public boolean isLabelProperty(Object element, String property) {
				return false;
			}

			@Override
			public void dispose() {

			}

			@Override
			public void addListener(ILabelProviderListener listener) {

			}

			@Override
			public Image getImage(Object element) {
				return null;
			}

			@Override
			public String getText(Object element) {
				// The blank and add-server entries are Strings and show as themselves.
				if (element instanceof String) {
					return (String) element;
				}
				// This is checked before the CFServerInfo branch, and a virtual host shows as its
				// server name and host name joined by a hyphen; for example, server "dev" with
				// host "site1" gives "dev-site1".
				if (element instanceof CFVirtualHostServer) {
					String srvName = null;
					String VHName = null;
					srvName = (((CFVirtualHostServer)element).getProperties().getServer().getServerName());
					VHName = (((CFVirtualHostServer)element).getProperties().getName());
					return srvName + "-" + VHName;
				}
					
				if (element instanceof CFServerInfo)
					return ((CFServerInfo) element).getServerName();
				// Any other element type gets a null label.
				return null;
			}

		});
	}

	public void addFocusListener()
	{
		srvList.addFocusListener(new FocusListener() {

			public void focusGained(FocusEvent e) {
			}

			// Non-empty text is kept only if it equals one of the shown labels, otherwise it is
			// cleared; empty text is left alone.
			public void focusLost(FocusEvent e) {
				String selection = srvList.getText();
				if (!selection.equals("")) {
					// The known names are the labels currently shown in the combo.
					ArrayList<String> srvNames = new ArrayList<String>(Arrays.asList(srvList.getItems()));
					if (srvNames.contains(selection)) {
						srvList.setText(selection);
					}
					else {
						srvList.setText("");	
					}
				}
			}
		
		});
	}
	
	
}
