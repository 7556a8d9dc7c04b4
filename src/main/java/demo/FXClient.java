/*
 * Logs a demo client on to a gateway for the "CFETS-FX" market and sends a fixed set of test
 * messages, whose replies go to the ClientListener registered at start-up. main picks a config
 * file, initializes the application, opens and starts a session, and then sends a data download
 * request, a trade control report, the mass quote built by msg5 and, only after a successful
 * logon, a new order. msg3 and msg4 build market data snapshots but are not called from main. The
 * run ends with a pause, a wait for input on the console and ImixApplication.stop.
 */
package demo;

import imix.ConfigError;
import imix.FieldConvertError;
import imix.FieldException;
import imix.FieldNotFound;
import imix.client.core.ImixApplication;
import imix.client.core.ImixSession;
import imix.field.ActualMaturityDate;
import imix.field.AnonymousIndicator;
import imix.field.BenchmarkCurveName;
import imix.field.ClOrdID;
import imix.field.DataDownloadType;
import imix.field.LegPrice;
import imix.field.LegSecurityID;
import imix.field.LegSide;
import imix.field.MDEntryPx;
import imix.field.MDEntryType;
import imix.field.MDType;
import imix.field.MarketIndicator;
import imix.field.OrdType;
import imix.field.OrderQty;
import imix.field.PartyID;
import imix.field.PartyRole;
import imix.field.PartySubID;
import imix.field.PartySubIDType;
import imix.field.Price;
import imix.field.QuoteSetID;
import imix.field.SecurityID;
import imix.field.SecurityIDSource;
import imix.field.Side;
import imix.field.Symbol;
import imix.field.TradeLimitDays;
import imix.field.TransactTime;
import imix.field.converter.UtcDateOnlyConverter;
import imix.imix10.DataDownloadRequest;
import imix.imix10.MarketDataSnapshotFullRefresh;
import imix.imix10.MassQuote;
import imix.imix10.Message;
import imix.imix10.NewOrderSingle;
import imix.imix10.TradeControlReport;

import java.io.IOException;
import java.util.Date;
import java.util.GregorianCalendar;

public class FXClient {
	public static void main( String[] args ) throws ConfigError{
        String configfile = "";
        // With no arguments the default FX config path is used and with exactly one argument that
        // argument is used; with two or more, the initial value set just above is passed on
        // unchanged.
        if( args.length == 0 )
        {
        	configfile = "cfg/client-fx.cfg";
        }else if( args.length == 1){
            configfile = args[0];
        }
		

        // 指定消息解析的初始化文件
		ClientListener listener = new ClientListener();
        // The listener is registered before any session is created, and stop at the end of main is
        // the matching call.
        ImixApplication.initialize( listener, configfile);
        
        String userName = "demo_user_fx";
        String password = "PASSWORD";
        String market = "CFETS-FX";
        // 实例化一个session，参数为用户名、密码、市场
        ImixSession imixSession = null;
        // If the session constructor throws, the stack trace is printed and the process exits with
        // status 1, so the code below always has a session object.
        try{
        	imixSession = new ImixSession(userName, password, market);
        }catch( Exception e){
        	e.printStackTrace();
        	System.exit( 1 );
        }
        //连接交易网关,返回是否登录成功
        // Logs on to the gateway and returns whether logon succeeded. Only the order below waits
        // on that result; the download request, trade control report and quote are sent either
        // way.
        boolean isLogon = imixSession.start("new");
        
        //测试数据
        NewOrderSingle newOrderSingle = new NewOrderSingle();
		// The order is built here but sent last, after the other three messages, and only when
		// start returned true.
		newOrderSingle.set(new ClOrdID("123"));
		newOrderSingle.set(new Symbol("china"));
		newOrderSingle.set(new Side('1'));
		newOrderSingle.set(new TransactTime());
		newOrderSingle.set(new OrdType('2'));
		newOrderSingle.set(new OrderQty("1"));
		newOrderSingle.set(new Price("1.111278"));
		newOrderSingle.set(new SecurityID("007"));
		newOrderSingle.set(new AnonymousIndicator(false));
		// Every message in this class gets header field 128 set to "CFETS" before it is sent or
		// returned.
		newOrderSingle.getHeader().setString(128, "CFETS");

		DataDownloadRequest ddr = new DataDownloadRequest();
		ddr.set(new DataDownloadType(1));
		ddr.set(new ActualMaturityDate("19000228"));
		// Reads ActualMaturityDate back out of the request and prints the result of the date-only
		// converter for "19000228". Any of the three exceptions is printed and execution goes on
		// to the sends below.
		try {
			System.out.println(UtcDateOnlyConverter.convert(ddr.get(new ActualMaturityDate()).getValue()));
		} catch (FieldNotFound e2) {
			e2.printStackTrace();
		} catch (FieldConvertError e1) {
			e1.printStackTrace();
		} catch (FieldException e) {
			e.printStackTrace();
		}
		
		DataDownloadRequest.NoPartyIDs noPartyIDs = new DataDownloadRequest.NoPartyIDs();
		// Party fields are set by tag number here, while msg5 uses the typed PartyID field.
		noPartyIDs.setString(PartyID.FIELD, "123");
		noPartyIDs.setString(447, "B");
		noPartyIDs.setString(PartyRole.FIELD, "101");
		
		// The sub-ID group is filled and added to the party group before the party group is added
		// to the request, which gives the nesting request, then party, then sub-ID.
		DataDownloadRequest.NoPartyIDs.NoPartySubIDs noPartySubIDs = new DataDownloadRequest.NoPartyIDs.NoPartySubIDs();
		noPartySubIDs.setString(PartySubID.FIELD, "777");
		noPartySubIDs.setString(PartySubIDType.FIELD, "2");
		noPartyIDs.addGroup(noPartySubIDs);
		ddr.addGroup(noPartyIDs);
		ddr.getHeader().setString(128, "CFETS");	
		imixSession.send(ddr);
		
		// Built with the same nesting as the download request: one party "12" with role "102" and
		// one sub-ID "122" of type "2".
		TradeControlReport tcr = new TradeControlReport();
		tcr.set(new Side('1'));
		
		TradeControlReport.NoPartyIDs tcr_noParties = new TradeControlReport.NoPartyIDs();
		tcr_noParties.setString(PartyID.FIELD, "12");
		tcr_noParties.setString(447, "B");
		tcr_noParties.setString(PartyRole.FIELD, "102");
		
		TradeControlReport.NoPartyIDs.NoPartySubIDs tcr_noPartySubIDs = new TradeControlReport.NoPartyIDs.NoPartySubIDs();
		tcr_noPartySubIDs.setString(PartySubID.FIELD, "122");
		tcr_noPartySubIDs.setString(PartySubIDType.FIELD, "2");
		tcr_noParties.addGroup(tcr_noPartySubIDs);
		
		tcr.addGroup(tcr_noParties);
		tcr.getHeader().setString(128, "CFETS");
		imixSession.send(tcr);
		
		// Sent whether or not logon succeeded, like the two messages before it.
		imixSession.send(msg5());
        if( isLogon){
        	imixSession.send( newOrderSingle );
        }
        try
        {
            // A fixed 5,000 ms pause; an interrupt cuts it short and is ignored.
            Thread.sleep( 1000 * 5 );
        }
        catch( InterruptedException e)
        {
        }
        System.out.println( "Press <enter> to exit" );
        try
        {
            // Blocks until a byte is read from standard input; an IOException is ignored, so stop
            // still runs.
            System.in.read();
        }
        catch( IOException e)
        {
        }

        ImixApplication.stop();
	}
	//行情快照消息
	public static Message msg3(){
		// Unlike msg4, this snapshot sets no TransactTime and holds a single related symbol with
		// eight entries.
		MarketDataSnapshotFullRefresh message = new MarketDataSnapshotFullRefresh();
		
		MarketDataSnapshotFullRefresh.NoMDTypes nomdtypes = new MarketDataSnapshotFullRefresh.NoMDTypes();
		MDType mdtype = new MDType('R');
		TradeLimitDays td = new TradeLimitDays("30");
		MarketIndicator am = new MarketIndicator("2");
		
		nomdtypes.set(mdtype);
		nomdtypes.set(td);
		nomdtypes.set(am);
		
		//Benchmarks
		imix.imix10.MarketDataSnapshotFullRefresh.NoMDTypes.NoBenchmarks nobenchmarks = new MarketDataSnapshotFullRefresh.NoMDTypes.NoBenchmarks();
		BenchmarkCurveName bcn = new BenchmarkCurveName("0.1");
		nobenchmarks.set(bcn);
		nomdtypes.addGroup(nobenchmarks);
		
		// The same benchmark object is set again with the same name and passed to addGroup a
		// second time.
		nobenchmarks.set(new BenchmarkCurveName("0.1"));
		nomdtypes.addGroup(nobenchmarks);
		
		imix.imix10.MarketDataSnapshotFullRefresh.NoMDTypes.NoRelatedSym norelatedsym = new MarketDataSnapshotFullRefresh.NoMDTypes.NoRelatedSym();
		norelatedsym.set(new SecurityID("12254"));
		norelatedsym.set(new SecurityIDSource("101"));
		norelatedsym.set(new Symbol("IRS01M"));
		
		MarketDataSnapshotFullRefresh.NoMDTypes.NoRelatedSym.NoMDEntries nomdentries = new MarketDataSnapshotFullRefresh.NoMDTypes.NoRelatedSym.NoMDEntries();
		nomdentries.set(new MDEntryType('q'));
		nomdentries.set(new MDEntryPx("0.079454545454578889"));
		norelatedsym.addGroup(nomdentries);
		
		// One entry object is reused: each pair of set calls replaces the type and price, and the
		// following addGroup adds it again. That gives eight addGroup calls with types 'q' and 'a'
		// to 'g'. Only the first price is the long decimal; the other seven are "0.079".
		nomdentries.set(new MDEntryType('a'));
		nomdentries.set(new MDEntryPx("0.079"));
		norelatedsym.addGroup(nomdentries);
		nomdentries.set(new MDEntryType('b'));
		nomdentries.set(new MDEntryPx("0.079"));
		norelatedsym.addGroup(nomdentries);
		nomdentries.set(new MDEntryType('c'));
		nomdentries.set(new MDEntryPx("0.079"));
		norelatedsym.addGroup(nomdentries);
		nomdentries.set(new MDEntryType('d'));
		nomdentries.set(new MDEntryPx("0.079"));
		norelatedsym.addGroup(nomdentries);
		nomdentries.set(new MDEntryType('e'));
		nomdentries.set(new MDEntryPx("0.079"));
		norelatedsym.addGroup(nomdentries);
		nomdentries.set(new MDEntryType('f'));
		nomdentries.set(new MDEntryPx("0.079"));
		norelatedsym.addGroup(nomdentries);
		nomdentries.set(new MDEntryType('g'));
		nomdentries.set(new MDEntryPx("0.079"));
		norelatedsym.addGroup(nomdentries);
		nomdtypes.addGroup(norelatedsym);
		
		message.addGroup(nomdtypes);
		message.getHeader().setString(128, "CFETS");
		
		return message;
	}
	//行情快照消息
	public static Message msg4(){
		// Uses a fixed TransactTime string and MDType '0'.
		MarketDataSnapshotFullRefresh message = new MarketDataSnapshotFullRefresh();
		TransactTime tt = new TransactTime("20010101-08:59:59.880");
		message.set(tt);
		
		MarketDataSnapshotFullRefresh.NoMDTypes nomdtypes = new MarketDataSnapshotFullRefresh.NoMDTypes();
		MDType mdtype = new MDType('0');
		nomdtypes.set(mdtype);
		// Adds eight identical related-symbol groups, each with one entry of type '3' and price
		// "2.3041".
		for(int i=0;i<8;i++){
			MarketDataSnapshotFullRefresh.NoMDTypes.NoRelatedSym norelatedsym = new MarketDataSnapshotFullRefresh.NoMDTypes.NoRelatedSym();
			norelatedsym.set(new SecurityID("SHIBOR-ON"));
			norelatedsym.set(new SecurityIDSource("101"));
			MarketDataSnapshotFullRefresh.NoMDTypes.NoRelatedSym.NoMDEntries nomdentries = new MarketDataSnapshotFullRefresh.NoMDTypes.NoRelatedSym.NoMDEntries();
			nomdentries.set(new MDEntryType('3'));
			nomdentries.set(new MDEntryPx("2.3041"));
			norelatedsym.addGroup(nomdentries);
			nomdtypes.addGroup(norelatedsym);
		}
		message.addGroup(nomdtypes);
		message.getHeader().setString(128, "CFETS");
		return message;
	}
	//报价消息
	public static Message msg5(){
		MassQuote message = new MassQuote();
		// The timestamp is the current time when msg5 is called, so each call gives a different
		// TransactTime.
		Date date = GregorianCalendar.getInstance().getTime();
		imix.field.TransactTime tt = new imix.field.TransactTime(date);
		message.set(tt);
		
		// Builds two quote sets. "20070001"+i appends the loop index to the string, so the IDs are
		// "200700010" and "200700011".
		for(int i=0;i<2;i++){
			MassQuote.NoQuoteSets noquotesets = new MassQuote.NoQuoteSets();
			QuoteSetID quotesetid = new QuoteSetID("20070001"+i);
			noquotesets.set(quotesetid);
		
			// Each quote set holds one party with one sub-ID, and the sub-ID group is added to the
			// party before the party is added to the set.
			MassQuote.NoQuoteSets.NoPartyIDs PartyIDsGroup = new MassQuote.NoQuoteSets.NoPartyIDs();
			PartyID partyid = new PartyID("290008811000000000000");
			PartyIDsGroup.set(partyid);

		
			MassQuote.NoQuoteSets.NoPartyIDs.NoPartySubIDs PartySubIDsGroup = new MassQuote.NoQuoteSets.NoPartyIDs.NoPartySubIDs();
			PartySubID partysubid = new PartySubID("农业银行");
			PartySubIDsGroup.set(partysubid);
			PartyIDsGroup.addGroup(PartySubIDsGroup);

			noquotesets.addGroup(PartyIDsGroup);	
			
			// Each set holds eight identical quote entries with two legs each: "001" with side
			// '1', and "004" with side '4' and a long decimal price. Across both sets that is 16
			// entries and 32 legs.
			for(int j=0;j<8;j++){
				MassQuote.NoQuoteSets.NoQuoteEntries noquoteentries = new MassQuote.NoQuoteSets.NoQuoteEntries();
				noquoteentries.set(new SecurityID("SHIBOR-ON"));
				noquoteentries.set(new SecurityIDSource("101"));
				
				MassQuote.NoQuoteSets.NoQuoteEntries.NoLegs nolegs = new MassQuote.NoQuoteSets.NoQuoteEntries.NoLegs();
				nolegs.set(new LegSecurityID("001"));
				nolegs.set(new LegSide('1'));
				nolegs.set(new LegPrice("2.3041"));
				noquoteentries.addGroup(nolegs);

				// A separate leg object is created, unlike the reused entry object in msg3, so the
				// two legs never share one instance.
				MassQuote.NoQuoteSets.NoQuoteEntries.NoLegs nolegs1 = new MassQuote.NoQuoteSets.NoQuoteEntries.NoLegs();
				nolegs1.set(new LegSecurityID("004"));
				nolegs1.set(new LegSide('4'));
				nolegs1.set(new LegPrice("2.3041121212121212121212121"));
				noquoteentries.addGroup(nolegs1);
				
				noquotesets.addGroup(noquoteentries);
			}
			message.addGroup(noquotesets);
		}
		// The header is set after all groups are added, just before the message is returned to
		// main for sending.
		message.getHeader().setString(128, "CFETS");
		return message;
	}
}
