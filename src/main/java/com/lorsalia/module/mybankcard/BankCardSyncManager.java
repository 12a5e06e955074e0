/*
 * Caches the bank list, the card types of one chosen bank and the user's own cards as a shared
 * singleton, and keeps them in step with the server through BankCardRequest and the message bus.
 * Each request method stores a Handler and a request type, queues a request and attaches itself as
 * an observer. OnReceiveMessage parses the reply into the matching list, then signals the Handler
 * (with reqType as the message code) or the registered adapter, and drops both afterwards.
 * getCardsByBankId records the user's current cards of a bank in mSavedCard. myCardUpdate compares
 * that snapshot with the clicked card types to add, update or remove cards, then posts the whole
 * list.
 */
package com.lorsalia.module.mybankcard;

import android.os.Handler;
import android.widget.BaseAdapter;

import com.android.volley.Request;
import com.lorsalia.common.BaseMessage;
import com.lorsalia.common.IMessageObserver;
import com.lorsalia.common.JsonMessage;
import com.lorsalia.util.StringUtil;
import com.lorsalia.util.ToastUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BankCardSyncManager implements IMessageObserver {
	private List<BankCardInfo> mCardList;
	private List<BankCardTypeInfoTransfer> allCardList;
	private List<BankInfoTransfer> bankList;
	/**
	 * Maps bank id to (card id → distinguishing number), recorded when that bank's types are
	 * requested. It is used to pre-check owned types and to find cards the user unchecked.
	 */
	private Map<String, HashMap<String, String>> mSavedCard;
	/**
	 * Holds the working snapshot of the bank being edited. Entries still present after the clicked
	 * types are removed are treated as deleted cards; the field is set to null at the end of
	 * myCardUpdate.
	 */
	private HashMap<String, String> cardSaved;
	private BaseAdapter mAdapter;
	private BankInfoTransfer bankInfo;
	private Handler dataRefreshHandler;
	/**
	 * Sent as the Handler message code: 0 for the bank list, 1 for card types without a keyword, 2
	 * for my cards and 3 for a keyword search.
	 */
	private int reqType = -1;
	private String pageSize = "200";
			
	/**
	 * Creates the single instance on first use, so every screen shares the same lists.
	 */
	public static BankCardSyncManager getInstance(){
		if(bSyncMgr==null)
			bSyncMgr = new BankCardSyncManager();
		return bSyncMgr;
	}
	
	/**
	 * The adapter is notified only when no Handler is set. It is dropped after the next handled
	 * reply, so it must be set again before each request.
	 */
	public void setAdapterAndInfo(BaseAdapter adapter) {
		mAdapter = adapter;
	}
	
	private static BankCardSyncManager bSyncMgr;
	private  BankCardSyncManager(){
		mCardList = new ArrayList<BankCardInfo>();
		allCardList = new ArrayList<BankCardTypeInfoTransfer>();
		bankList = new ArrayList<BankInfoTransfer>();	
		mSavedCard = new HashMap<String,HashMap<String,String>>();
	}
	
	/**
	 * Returns the live list, so an adapter built on it sees the changes OnReceiveMessage makes.
	 */
	public List<BankCardTypeInfoTransfer> getAllCardList(){
		return allCardList;
	}
	
	public List<BankCardInfo> getMyCardList(){
		return mCardList;
	}
	
	public List<BankInfoTransfer> getBankList(){
		return bankList;
	}
	
	public void getMyBankCards(Handler callBack){
		dataRefreshHandler = callBack;
		reqType = 2;
		String mCardUri = "https://api.cardapp.example/credit/user/myBankCards.xhtm";
		BankCardRequest cMgr = new BankCardRequest();
		cMgr.getData(Request.Method.GET, BankCardRequest.BC_GET_MYBANKCARDS, mCardUri, null);
		cMgr.attach(BankCardRequest.BC_GET_MYBANKCARDS, this);
	}
	
	public void getBanks(Handler callBack){
		dataRefreshHandler = callBack;
		reqType = 0;
		BankCardRequest cMgr = new BankCardRequest();
		String mCardUri = "https://api.cardapp.example/credit/bank/bankList.htm";
		cMgr.getData(Request.Method.GET, BankCardRequest.BC_GET_BANKLIST, mCardUri, null);
		cMgr.attach(BankCardRequest.BC_GET_BANKLIST, this);
	}
	
	/**
	 * position indexes bankList, and -1 means no bank was chosen. This path relies on bankInfo and
	 * mSavedCard from an earlier call for the same bank.
	 */
	public void getCardsByBankId(Handler callBack, int position, String keyword){
		if (position == -1) {
			return;
		}
		dataRefreshHandler = null;
		// With an empty keyword, clicks made on the shown types are first merged into mCardList,
		// as in myCardUpdate. This only happens when an earlier keyword search left cardSaved set.
		if (keyword.isEmpty()) {
			reqType = 1;
			if (cardSaved != null) {
				for (BankCardTypeInfoTransfer cardInfo : allCardList) {
					if (cardInfo.isClicked) {
						if (cardSaved.remove(cardInfo.id) != null) {
							for (BankCardInfo myCard : mCardList) {
								if (myCard.cardInfo.id.equals(cardInfo.id)) {
									myCard.cardInfo.cardDistinguishNum = cardInfo.cardDistinguishNum;
								}
							}
						} else {
							mCardList.add(new BankCardInfo(bankInfo, cardInfo));
						}
					}
				}		
			}
		} else {
			// For a search, cardSaved keeps the bank's current snapshot with the clicked types
			// removed, so they are not counted as deletions. mSavedCard then gets a fresh map
			// below.
			reqType = 3;
			cardSaved = mSavedCard.get(bankInfo.id);
			for (BankCardTypeInfoTransfer cardInfo : allCardList) {
				if (cardInfo.isClicked) {
					cardSaved.remove(cardInfo.id);
				}
			}
		}
		dataRefreshHandler = callBack;
		bankInfo = bankList.get(position);
		// Records the user's cards of the chosen bank. For example, cards 7 ("622588") and 9 ("")
		// give {7:"622588", 9:""}, which the reply handler uses to mark those types as clicked.
		HashMap<String, String> card = new HashMap<String, String>();
		for (BankCardInfo mCard : mCardList) {
			if (mCard.bankInfo.id.equals(bankInfo.id)) {
				card.put(mCard.cardInfo.id, mCard.cardInfo.cardDistinguishNum);
			}
		}
		mSavedCard.put(bankInfo.id, card);
		String bankUrl = "https://api.cardapp.example/credit/bank/getBankcardsByBankId.htm";
		Map<String, String> parameter = new HashMap<String, String>();
		parameter.put("bankId", bankInfo.id);
		parameter.put("bankCardId", "");
		parameter.put("pageSize", pageSize);
		// An empty keyword asks for all card types of the bank.
		parameter.put("bankcardName", keyword);
		
		BankCardRequest cMgr = new BankCardRequest();
		cMgr.attach(BankCardRequest.BC_GET_BANKCARDLIST, this);
		cMgr.getData(Request.Method.GET, BankCardRequest.BC_GET_BANKCARDLIST, bankUrl, parameter);	
	}
	/**
	 * Reuses the bank-list tag and sets no Handler or reqType. The reply therefore refills
	 * bankList and signals whichever Handler or adapter is registered at that moment.
	 */
	public void getBanksAssistant(){
		BankCardRequest cMgr = new BankCardRequest();
		String mBankUri = "https://api.cardapp.example/credit/bank/banksAssistant.htm";
		cMgr.getData(Request.Method.GET, BankCardRequest.BC_GET_BANKLIST, mBankUri, null);
		cMgr.attach(BankCardRequest.BC_GET_BANKLIST, this);
	}
	
	/**
	 * count is used to tell whether any card gets added.
	 */
	public void myCardUpdate(){
		int count = mCardList.size();
		// Without an earlier keyword search, the snapshot from getCardsByBankId is the working
		// map.
		if (cardSaved == null) {
			cardSaved = mSavedCard.get(bankInfo.id);
		}
		for (BankCardTypeInfoTransfer cardInfo : allCardList) {
			if (cardInfo.isClicked) {
				// A non-null result means the type was already owned, so only its number is
				// refreshed; otherwise a new card is added. Each removal leaves cardSaved holding
				// only the unchecked cards.
				if (cardSaved.remove(cardInfo.id) != null) {
					for (BankCardInfo myCard : mCardList) {
						if (myCard.cardInfo.id.equals(cardInfo.id)) {
							myCard.cardInfo.cardDistinguishNum = cardInfo.cardDistinguishNum;
						}
					}
				} else {
					mCardList.add(new BankCardInfo(bankInfo, cardInfo));
				}
			}
		}		
		// When nothing was added and no kept card of this bank remains, a placeholder with an
		// empty card id and focusBank "Y" is added. The bank stays followed, and the JSON
		// constructor reads it back in the same form.
		if (count == mCardList.size()) {
			boolean isEmptyCards = true;
			for (BankCardInfo bi : mCardList) {
				// Cards still in cardSaved are removed below, so they do not count.
				if (bi.bankInfo.id.equals(bankInfo.id) && !cardSaved.containsKey(bi.cardInfo.id)) {
					isEmptyCards = false;
					break;
				}
			}
			if (isEmptyCards) {
				BankCardTypeInfoTransfer cardInfo = new BankCardTypeInfoTransfer();
				cardInfo.id = "";
				bankInfo.focusBank = "Y";
				BankCardInfo item = new BankCardInfo(bankInfo, cardInfo);
				mCardList.add(item);
			}
		}
		// Every card left in cardSaved becomes a deletion record for the current bank.
		Set<BankCardDeletedInfo> cInfos = new HashSet<BankCardDeletedInfo>(); 
		for(String cId: cardSaved.keySet()){
			BankCardDeletedInfo cInfo = new BankCardDeletedInfo();
			cInfo.bankId = bankInfo.id;
			cInfo.cardId = cId;
			cInfos.add(cInfo);
		}
		// Dropping the working map makes the next edit start from a fresh snapshot.
		cardSaved.clear();
		cardSaved = null;
		String json = getJsonByCardId(cInfos);
		updateMyCard(json);
	}

	/**
	 * Removes each listed card from mCardList, consuming matched records from the set, then joins
	 * the remaining cards. For example, cards {a} and {b} give "[{a},{b},", which is trimmed to
	 * "[{a},{b}]"; an empty list gives "[]".
	 */
	public String getJsonByCardId(Set<BankCardDeletedInfo> cardToRemove) {
		String jContent = "[";
		boolean hasCardsToRemove = cardToRemove != null && cardToRemove.size() > 0;
		// The loop runs over a copy because cards are removed from mCardList inside it.
		List<BankCardInfo> mCardListT = new ArrayList<BankCardInfo>(mCardList);
		for (BankCardInfo bank : mCardListT) {
			if (hasCardsToRemove) {
				for (BankCardDeletedInfo cinfo : cardToRemove) {
					if (cinfo.bankId.equals(bank.bankInfo.id)
							&& cinfo.cardId.equals(bank.cardInfo.id)) {
						mCardList.remove(bank);
						// After a record is removed from the set, the loop breaks at once, so
						// iteration over the changed set does not go on.
						cardToRemove.remove(cinfo);
						break;
					}
				}
			}

		}
		for (BankCardInfo bank : mCardList) {
			jContent = jContent + bank.getJsonfix() + ",";
		}
		// A length above 1 means at least one item was added, so the trailing comma is cut.
		if (jContent.length() > 1)
			jContent = jContent.substring(0, jContent.length() - 1);
		jContent = jContent + "]";
		return jContent;
	}
	/**
	 * Posts the whole card list as one JSON string in the "bank" parameter; on success the reply
	 * message is shown as a toast.
	 */
	public void updateMyCard(String jContent){
		String mCardUri = "https://api.cardapp.example/credit/user/userAddBankCard.xhtm";
		BankCardRequest cMgr = new BankCardRequest();
		Map<String, String> param = new HashMap<String, String>();
		param.put("bank", jContent);
		cMgr.attach(BankCardRequest.BC_POST_MYBANKCARDS, this);
		cMgr.getData(Request.Method.POST, BankCardRequest.BC_POST_MYBANKCARDS, mCardUri, param);
	}
	
	@Override
	public void OnReceiveMessage(BaseMessage pMessage) {
		try{
			if (pMessage.getType() == BankCardRequest.BC_GET_BANKLIST) {
				Gson mGson = new Gson();
				JSONObject response = ((JsonMessage) pMessage).getJSONObject();
				if (response!=null && response.getString("code").equals("200")){
					bankList.clear();
					JSONArray banks = response.getJSONObject("content").getJSONArray("itemList");
	
					for (int i = 0; i < banks.length(); i++) {
						BankInfoTransfer info = mGson.fromJson(banks
								.getJSONObject(i).toString(),
								BankInfoTransfer.class);
						// Only banks with a non-empty name, logo and English name are kept. A
						// field that Gson leaves null is not equal to "", so it passes this check.
						if (!"".equals(info.bankName) && !"".equals(info.bankLogo)
								&& !"".equals(info.bankEnname)) {
							bankList.add(info);
						}
					}
					if (dataRefreshHandler != null) {
						// An uptime of 0 is already past, so the message is handled without delay.
						// The adapter is used only when no Handler is set.
						dataRefreshHandler.sendEmptyMessageAtTime(reqType, 0);
					}else {
						if (mAdapter != null) {
							mAdapter.notifyDataSetChanged();
						}
					}
				}
			} else if (pMessage.getType() == BankCardRequest.BC_GET_BANKCARDLIST) {
				JSONObject response = ((JsonMessage) pMessage).getJSONObject();
				if (response!=null && response.getString("code").equals("200")){
					allCardList.clear();
					
					Gson mGson = new Gson();
					JSONArray types = response.getJSONObject("content").getJSONArray(
							"itemList");
					// Types matching a card in the bank's snapshot are marked as clicked and take
					// its stored number; types with an empty name are skipped.
					HashMap<String, String> card = mSavedCard.get(bankInfo.id);
					for (int i = 0; i < types.length(); i++) {
						BankCardTypeInfoTransfer cardInfo = mGson.fromJson(types
							.getJSONObject(i).toString(),
								BankCardTypeInfoTransfer.class);
						if (!StringUtil.isEmpty(cardInfo.cardName)) {
							String cNum = card.get(cardInfo.id);
							if (cNum != null) {
								cardInfo.cardDistinguishNum = cNum;
								cardInfo.isClicked = true;
							}
							allCardList.add(cardInfo);
						}
					}
					if (dataRefreshHandler != null) {
						dataRefreshHandler.sendEmptyMessageAtTime(reqType, 0);
					}else {
						if (mAdapter != null) {
							mAdapter.notifyDataSetChanged();
						}
					}
				}
			} else if (pMessage.getType() == BankCardRequest.BC_POST_MYBANKCARDS) {
				JSONObject response = ((JsonMessage) pMessage).getJSONObject();
				if (response!=null &&  response.getString("code").equals("200")){
					String result = response.getString("message");
					ToastUtil.makeTextAndShow(result);
				}
			} else if (pMessage.getType() == BankCardRequest.BC_GET_MYBANKCARDS) {
				JSONObject response = ((JsonMessage) pMessage).getJSONObject();
				if (response!=null && response.getString("code").equals("200")){
					mCardList.clear();					
					JSONArray banks = response.getJSONObject("content").getJSONArray(
							"itemList");
				
					for (int i = 0; i < banks.length(); i++) {
						// Each item goes through the JSON constructor, so an item with an empty id
						// becomes a followed-bank placeholder.
						BankCardInfo item = new BankCardInfo(banks.getJSONObject(i));
						mCardList.add(item);
					}
				}			
				// For this reply, both the Handler and the adapter are signalled, and this happens
				// even when the reply failed.
				if (dataRefreshHandler != null) {
					dataRefreshHandler.sendEmptyMessageAtTime(reqType, 0);
				}
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
			}
			
			// The Handler and adapter serve one reply only; callers register them again for each
			// request.
			if (mAdapter != null) {
				mAdapter = null;
			}
			
			if (dataRefreshHandler != null) {
				dataRefreshHandler = null;
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	
	}
}
