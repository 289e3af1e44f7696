/*
 * Opens a maximized window holding a single scrolling table of every instance of one CIM class,
 * read through the given client. main builds a client from fixed settings and shows
 * CIM_ComputerSystem.
 */
package com.ibm.painter.app;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import org.sblim.wbem.cim.CIMNameSpace;
import org.sblim.wbem.client.CIMClient;
import org.sblim.wbem.client.PasswordCredential;
import org.sblim.wbem.client.UserPrincipal;

public class InstanceDisplayFrame extends JFrame {
	private String _cimClass;

	public InstanceDisplayFrame(CIMClient cc, String cimClass) {
		this.setTitle(cimClass);

		this._cimClass = cimClass;

		this.setExtendedState(JFrame.MAXIMIZED_BOTH);

		InstanceTableModel tableModel = new InstanceTableModel();

		JTable table = new JTable(tableModel);
		JScrollPane scrollPane = new JScrollPane(table);

		this.getContentPane().add(scrollPane);

		// The query runs inside the constructor on the calling thread after the table is attached,
		// so construction returns only once the server has answered.
		tableModel.showInstances(cc, cimClass);

	}

	public static void main(String[] args) {
		CIMNameSpace ns = new CIMNameSpace("http://203.0.113.82", "root/aristos");
		CIMClient cimClient = new CIMClient(ns, new UserPrincipal("root"),
				new PasswordCredential("PASSWORD_PLACEHOLDER"));

		InstanceDisplayFrame f = new InstanceDisplayFrame(cimClient,
				"CIM_ComputerSystem");

		f.setVisible(true);
	}

}
