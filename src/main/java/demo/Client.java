package demo;

import imix.ConfigError;
import imix.FieldConvertError;
import imix.FieldException;
import imix.FieldNotFound;
import imix.client.core.ImixApplication;
import imix.client.core.ImixSession;
import imix.field.ActualMaturityDate;
import imix.field.AnonymousIndicator;
import imix.field.ClOrdID;
import imix.field.DataDownloadType;
import imix.field.MDEntryPx;
import imix.field.MDEntryType;
import imix.field.MDType;
import imix.field.OrdType;
import imix.field.OrderQty;
import imix.field.PartyID;
import imix.field.PartyRole;
import imix.field.PartySubID;
import imix.field.PartySubIDType;
import imix.field.Price;
import imix.field.SecurityID;
import imix.field.SecurityIDSource;
import imix.field.Side;
import imix.field.Signature;
import imix.field.SignatureLength;
import imix.field.Symbol;
import imix.field.TransactTime;
import imix.field.converter.UtcDateOnlyConverter;
import imix.imix10.DataDownloadRequest;
import imix.imix10.MarketDataSnapshotFullRefresh;
import imix.imix10.Message;
import imix.imix10.NewOrderSingle;
import imix.imix10.TradeControlReport;

import java.io.IOException;

public class Client{
	public static void main( String[] args ) throws ConfigError{

        String configfile = "";
        if( args.length == 0 )
        {
            configfile = "cfg/client.cfg";
        }else if( args.length == 1){
            configfile = args[0];
        }
		

        // 指定消息解析的初始化文件
		ClientListener listener = new ClientListener();
        ImixApplication.initialize( listener, configfile);
        
        String userName = "demo_user";
        String password = "PASSWORD";
        // 实例化一个session，参数为用户名、密码
        ImixSession imixSession = null;
        try{
        	imixSession = new ImixSession(userName, password);
        }catch( Exception e){
        	e.printStackTrace();
        	System.exit( 1 );
        }
        //连接交易网关,返回是否登录成功
        boolean isLogon = imixSession.start();
        
        //测试数据
        NewOrderSingle newOrderSingle = new NewOrderSingle();
		newOrderSingle.set(new ClOrdID("123"));
		newOrderSingle.set(new Symbol("china"));
		newOrderSingle.set(new Side('1'));
		newOrderSingle.set(new TransactTime());
		newOrderSingle.set(new OrdType('2'));
		newOrderSingle.set(new OrderQty("1"));
		newOrderSingle.set(new Price("1.111278"));
		newOrderSingle.set(new SecurityID("007"));
		newOrderSingle.set(new AnonymousIndicator(false));
		newOrderSingle.getTrailer().setField(new SignatureLength(7));
		newOrderSingle.getTrailer().setField(new Signature("你e\u0001mory"));
		newOrderSingle.getHeader().setString(128, "CFETS");

		DataDownloadRequest ddr = new DataDownloadRequest();
		ddr.set(new DataDownloadType(1));
		ddr.set(new ActualMaturityDate("19000228"));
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
		noPartyIDs.setString(PartyID.FIELD, "123");
		noPartyIDs.setString(447, "B");
		noPartyIDs.setString(PartyRole.FIELD, "101");
		
		DataDownloadRequest.NoPartyIDs.NoPartySubIDs noPartySubIDs = new DataDownloadRequest.NoPartyIDs.NoPartySubIDs();
		noPartySubIDs.setString(PartySubID.FIELD, "777");
		noPartySubIDs.setString(PartySubIDType.FIELD, "2");
		noPartyIDs.addGroup(noPartySubIDs);
		ddr.addGroup(noPartyIDs);
		ddr.getHeader().setString(128, "CFETS");	
		imixSession.send(ddr);
		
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
		
		imixSession.send(msg3());
        if( isLogon){
        	imixSession.send( newOrderSingle );
        }
        try
        {
            Thread.sleep( 1000 * 15 );
        }
        catch( InterruptedException e)
        {
        }
        System.out.println( "Press <enter> to exit" );
        try
        {
            System.in.read();
        }
        catch( IOException e)
        {
        }

        ImixApplication.stop();
    }
	//行情快照消息
	public static Message msg3(){
		MarketDataSnapshotFullRefresh message = new MarketDataSnapshotFullRefresh();
		TransactTime tt = new TransactTime("20010101-08:59:59.880");
		message.set(tt);
		
		MarketDataSnapshotFullRefresh.NoMDTypes nomdtypes = new MarketDataSnapshotFullRefresh.NoMDTypes();
		MDType mdtype = new MDType('0');
		nomdtypes.set(mdtype);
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
}
