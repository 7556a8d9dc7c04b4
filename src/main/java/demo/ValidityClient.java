/*
 * Starts an IMIX client session from a configuration file and logs on as a fixed user to one
 * market. If logon succeeds it sends a single hand-built NewOrderSingle, then waits for Enter
 * before stopping the application. main drives the whole run in order: initialize the application
 * with a ClientListener, create and start the session, build the order, pause, build an IOI
 * through generateMsg, send, and shut down. generateMsg shares no state with main; it returns a
 * new IOI filled with fixed values and nested repeating groups.
 */
package demo;

import imix.ConfigError;
import imix.StringField;
import imix.client.core.ImixApplication;
import imix.client.core.ImixSession;
import imix.client.core.ImixSessionExistingException;
import imix.field.AccruedInterestAmt;
import imix.field.AccruedInterestTotalAmt;
import imix.field.AnonymousIndicator;
import imix.field.ClOrdID;
import imix.field.DatedDate;
import imix.field.DeliveryType;
import imix.field.DirtyPrice;
import imix.field.GroupID;
import imix.field.GroupRole;
import imix.field.IOIQty;
import imix.field.IOITransType;
import imix.field.LegBenchmarkTenor;
import imix.field.LegSide;
import imix.field.OrdType;
import imix.field.OrderQty;
import imix.field.PartyID;
import imix.field.PartyRole;
import imix.field.PartySubID;
import imix.field.PartySubIDType;
import imix.field.Price;
import imix.field.PriceType;
import imix.field.QuoteType;
import imix.field.SecurityID;
import imix.field.SecurityIDSource;
import imix.field.SettlCurrAmt;
import imix.field.SettlDate;
import imix.field.SettlType;
import imix.field.Side;
import imix.field.StipulationType;
import imix.field.StipulationValue;
import imix.field.Symbol;
import imix.field.TradeCashAmt;
import imix.field.TradeMethod;
import imix.field.TradeTime;
import imix.field.TransactTime;
import imix.field.ValidUntilTime;
import imix.imix10.IOI;
import imix.imix10.Message;
import imix.imix10.NewOrderSingle;

import java.io.IOException;

public class ValidityClient {
	public static void main(String[] args) throws ConfigError {
		ClientListener listener = new ClientListener();
		String configfile = "";
		// With no arguments the default config path is used, and exactly one argument is taken as
		// the path. With two or more arguments the path is left as the empty string it started as.
		if(args.length == 0) {
			configfile = "cfg/client-fx.cfg";
		} else if(args.length == 1) {
			configfile = args[0];
		}
		// The application is initialized with the listener and configuration before any session is
		// created or started; ImixApplication.stop at the end is the matching shutdown.
		ImixApplication.initialize(listener, configfile);
		String userName = "demo_user";
		String password = "PASSWORD_PLACEHOLDER";
		String market = "CFETS-FX";

		ImixSession imixSession = null;
		// If the constructor throws ImixSessionExistingException the process exits with status 1,
		// so the start call below only runs on a constructed session.
		try {
			imixSession = new ImixSession(userName, password, market);
		} catch (ImixSessionExistingException e) {
			System.exit(1);
		}
		// start reports whether logon succeeded, and this flag alone decides whether the order is
		// sent later.
		boolean isLogon =  imixSession.start();

		// The order carries fixed sample values. Tag 20000 goes in through setField as a raw
		// StringField rather than a typed setter, and tag 128 is set by number on the header, not
		// the body.
		imix.imix10.NewOrderSingle newOrderSingle = new imix.imix10.NewOrderSingle();
		newOrderSingle.set(new ClOrdID("123"));
		newOrderSingle.set(new Symbol("china"));
		newOrderSingle.set(new Side('4'));
		newOrderSingle.set(new TransactTime("20081212-12:01:02"));
		newOrderSingle.set(new DatedDate("20081212"));
		newOrderSingle.set(new TradeTime("12:01:02.120"));
		newOrderSingle.set(new OrdType('2'));
		newOrderSingle.set(new OrderQty("1"));
		newOrderSingle.set(new Price("1.111278"));
		newOrderSingle.set(new SecurityID("007"));
		newOrderSingle.set(new AnonymousIndicator(false));
		newOrderSingle.setField(new StringField(20000, "77777777777777"));
		newOrderSingle.getHeader().setString(128, "CFETS");

		// Two-second pause between building the order and sending it; an interrupt just ends the
		// pause early and is otherwise ignored.
		try {
			Thread.sleep(2000);
		} catch (InterruptedException e) {}


		// generateMsg builds a fresh IOI on each call, and its header gets the same tag 128 value
		// as the order.
		Message msg = generateMsg();
		msg.getHeader().setString(128, "CFETS");
		
		// When logon failed the order is dropped without any message and the program goes straight
		// to waiting for Enter.
		if(isLogon){
			imixSession.send(newOrderSingle);
		}
		
		System.out.println("Press <enter> to exit");
		// Blocks until a byte arrives on standard input; a read error is swallowed so that stop
		// still runs.
		try {
			System.in.read();
		} catch (IOException e) {}
		ImixApplication.stop();
	}
	
	
	/**
	 * Builds an IOI with fixed top-level values plus four repeating groups: one group-ID entry,
	 * two party entries each carrying two nested sub-ID entries, one stipulation, and two
	 * identical legs. Every repeating entry is a newly constructed object. Each nested sub-ID
	 * entry is added to its party entry before that party entry is added to the IOI, so the IOI
	 * ends with two NoPartyIDs entries holding two NoPartySubIDs each.
	 */
	public static Message generateMsg(){
		IOI m_IOI = new IOI();
		ClOrdID m_ClOrdID = new ClOrdID("1IOIC1");
		IOIQty m_IOIQty = new IOIQty("100000");
		IOITransType m_IOITransType = new IOITransType('N');
		Price m_Price = new Price("98");
		Side m_Side = new Side('1');
		ValidUntilTime m_ValidUntilTime = new ValidUntilTime("20061120-20:59:59");
		SettlType m_SettlType = new SettlType("2");
		SettlDate m_SettlDate = new SettlDate("20061121");
		SettlCurrAmt m_SettlCurrAmt = new SettlCurrAmt("111000");
		AccruedInterestAmt m_AccruedInterestAmt = new AccruedInterestAmt("3");
		PriceType m_PriceType = new PriceType(3);
		QuoteType m_QuoteType = new QuoteType(0);
		TradeCashAmt m_TradeCashAmt = new TradeCashAmt("98000");
		TradeMethod m_TradeMethod = new TradeMethod(1);
		DirtyPrice m_DirtyPrice = new DirtyPrice("111");
		AccruedInterestTotalAmt m_AccruedInterestTotalAmt = new AccruedInterestTotalAmt("3000");
		DeliveryType m_DeliveryType = new DeliveryType(0);
		SecurityIDSource m_SecurityIDSource = new SecurityIDSource("101");
		SecurityID m_SecurityID = new SecurityID("20070025");
		Symbol m_Symbol = new Symbol("07国开13");
		
		m_IOI.set(m_ClOrdID);
		m_IOI.set(m_IOIQty);
		m_IOI.set(m_IOITransType);
		m_IOI.set(m_Price);
		m_IOI.set(m_Side);
		m_IOI.set(m_ValidUntilTime);
		m_IOI.set(m_SettlType);
		m_IOI.set(m_SettlDate);
		m_IOI.set(m_SettlCurrAmt);
		m_IOI.set(m_AccruedInterestAmt);
		m_IOI.set(m_PriceType);
		m_IOI.set(m_QuoteType);
		m_IOI.set(m_TradeCashAmt);
		m_IOI.set(m_TradeMethod);
		m_IOI.set(m_DirtyPrice);
		m_IOI.set(m_AccruedInterestTotalAmt);
		m_IOI.set(m_DeliveryType);
		m_IOI.set(m_SecurityIDSource);
		m_IOI.set(m_SecurityID);
		m_IOI.set(m_Symbol);
		
		//set NoGroupsIDs group in IOI
		//imix.imix10.IOI.NoGroupsIDs			
		IOI.NoGroupsIDs m_NoGroupsIDs = new IOI.NoGroupsIDs();			
		GroupID m_GroupID = new GroupID("Group01");
		GroupRole m_GroupRole = new GroupRole("102");
		
		m_NoGroupsIDs.set(m_GroupID);
		m_NoGroupsIDs.set(m_GroupRole);
		
		// The single NoGroupsIDs entry is attached before any party entries are built.
		m_IOI.addGroup(m_NoGroupsIDs);
		
		//set NoPartyIDs group in IOI
		IOI.NoPartyIDs m_NoPartyIDs = new IOI.NoPartyIDs();
		PartyID m_PartyID = new PartyID("BANK01");
		PartyRole m_PartyRole = new PartyRole(101);
		
		m_NoPartyIDs.set(m_PartyID);
		m_NoPartyIDs.set(m_PartyRole);
		
		//nested group in NoPartyIDs
		//imix.imix10.IOI.NoPartyIDs.NoPartySubIDs
		IOI.NoPartyIDs.NoPartySubIDs m_NoPartySubIDs = new IOI.NoPartyIDs.NoPartySubIDs();
		PartySubID m_PartySubID = new PartySubID("Bank of China");
		PartySubIDType m_PartySubIDType = new PartySubIDType(5);
		
		m_NoPartySubIDs.set(m_PartySubID);
		m_NoPartySubIDs.set(m_PartySubIDType);
		
		m_NoPartyIDs.addGroup(m_NoPartySubIDs);
		
		// A new sub-ID object is created for the second sub-entry instead of changing the first,
		// which has already been added to the party entry.
		m_NoPartySubIDs = new IOI.NoPartyIDs.NoPartySubIDs();
		m_PartySubID = new PartySubID("Trader Alpha");
		m_PartySubIDType = new PartySubIDType(101);
		
		m_NoPartySubIDs.set(m_PartySubID);
		m_NoPartySubIDs.set(m_PartySubIDType);
		
		m_NoPartyIDs.addGroup(m_NoPartySubIDs);
		
		m_IOI.addGroup(m_NoPartyIDs);
		
		// The second party entry starts from a new object after the first has been added to the
		// IOI. Its two sub-entries follow the same pattern, with PartySubIDType 5 then 101.
		m_NoPartyIDs = new IOI.NoPartyIDs();
		m_PartyID = new PartyID("BANK02");
		m_PartyRole = new PartyRole(102);
		
		m_NoPartyIDs.set(m_PartyID);
		m_NoPartyIDs.set(m_PartyRole);
		
		m_NoPartySubIDs = new IOI.NoPartyIDs.NoPartySubIDs();
		m_PartySubID = new PartySubID("Industrial and Commercial Bank of China");
		m_PartySubIDType = new PartySubIDType(5);
		
		m_NoPartySubIDs.set(m_PartySubID);
		m_NoPartySubIDs.set(m_PartySubIDType);
		
		m_NoPartyIDs.addGroup(m_NoPartySubIDs);
		
		m_NoPartySubIDs = new IOI.NoPartyIDs.NoPartySubIDs();
		m_PartySubID = new PartySubID("Trader Beta");
		m_PartySubIDType = new PartySubIDType(101);
		
		m_NoPartySubIDs.set(m_PartySubID);
		m_NoPartySubIDs.set(m_PartySubIDType);
		
		m_NoPartyIDs.addGroup(m_NoPartySubIDs);
		
		m_IOI.addGroup(m_NoPartyIDs);
		
		//set NoStipulations group in IOI
		IOI.NoStipulations m_NoStipulations = new IOI.NoStipulations();
		StipulationType m_StipulationType = new StipulationType("Yield");
		StipulationValue m_StipulationValue = new StipulationValue("0.1");
		
		m_NoStipulations.set(m_StipulationType);
		m_NoStipulations.set(m_StipulationValue);
		
		m_IOI.addGroup(m_NoStipulations);
		
		//set NoLegs group in IOI
		IOI.NoLegs m_NoLegs = new IOI.NoLegs();
		LegSide m_LegSide = new LegSide('1');
		LegBenchmarkTenor m_LegBenchmarkTenor = new LegBenchmarkTenor("3M");
		
		m_NoLegs.set(m_LegSide);
		m_NoLegs.set(m_LegBenchmarkTenor);
		
		m_IOI.addGroup(m_NoLegs);
		
		// The second leg repeats the first leg's values exactly, giving the NoLegs group two equal
		// entries.
		m_NoLegs = new IOI.NoLegs();
		m_LegSide = new LegSide('1');
		m_LegBenchmarkTenor = new LegBenchmarkTenor("3M");
		
		m_NoLegs.set(m_LegSide);
		m_NoLegs.set(m_LegBenchmarkTenor);
		
		m_IOI.addGroup(m_NoLegs);
		
		// Uses the same raw tag 20000 as the order, with a different value, and is set after all
		// groups are attached.
		m_IOI.setField(new StringField(20000, "777777777777777777"));
		return m_IOI;
	}

}
