package com.ibm.painter.bravivik;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.painter.CimTestSupport;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class BraviVikTest {

	@Test
	public void connectsOnlyWhereAServerAnswers() throws Exception {
		BraviVik.connect(CimTestSupport.NAMESPACE, CimTestSupport.url(), "root", "x");
		assertTrue(BraviVik.isConnected());
		BraviVik.connect(CimTestSupport.NAMESPACE, CimTestSupport.deadUrl(), "root", "x");
		assertFalse(BraviVik.isConnected());
		BraviVik.connect("root/other", CimTestSupport.url(), "root", "x");
		assertFalse(BraviVik.isConnected());
	}

	/** The main reads the first controller system's CIM_ConcreteDependency both ways. */
	@Test
	public void mainPrintsConcreteDependenciesOfTheControllerSystem() throws Exception {
		System.setProperty("cimom.url", CimTestSupport.url());
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		try {
			System.setOut(new PrintStream(buffer, true));
			// This connection points at an address other than the one in cimom.url, so the output
			// checks show which server main actually reached.
			BraviVik.connect(CimTestSupport.NAMESPACE, "http://203.0.113.23:15988", "root", "x");
			BraviVik.main(new String[0]);
		} finally {
			// Restores System.out and clears the property, so later tests neither lose their
			// output nor inherit the URL.
			System.setOut(out);
			System.clearProperty("cimom.url");
		}
		String printed = buffer.toString();
		assertTrue(printed, printed.contains("class com.ibm.sysmgmt.dmc.dmb.cim_211_exp.ce.CIM_ConcreteDependency"));
		assertTrue(printed, printed.contains("class org.sblim.wbem.cim.CIMInstance"));
		assertTrue(printed, printed.contains("Antecedent = Aristos_ControllerSystem"));
		// Associations whose Antecedent is a plain CIM_Controller must not appear; only those of
		// the controller system should be printed.
		assertFalse(printed, printed.contains("Antecedent = CIM_Controller"));
	}
}
