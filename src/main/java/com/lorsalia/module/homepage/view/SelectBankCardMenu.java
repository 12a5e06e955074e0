/*
 * Two-pane bank and card-type picker backed by the shared BankCardSyncManager lists. getBankList
 * must run before any bank row is handled: it builds the static all-banks and all-cards entries
 * and requests banks, and callBack then prepends those entries and preselects the requested bank.
 * Choosing a bank requests its cards, filtered by any search keyword. Choosing a card, or tapping
 * all-banks, posts a BankCardInfo to dataRefreshHandler.
 */
package com.lorsalia.module.homepage.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.lorsalia.R;
import com.lorsalia.module.homepage.adapter.BankKindAdapter;
import com.lorsalia.module.homepage.adapter.CardKindAdapter;
import com.lorsalia.module.mybankcard.BankCardInfo;
import com.lorsalia.module.mybankcard.BankCardSyncManager;
import com.lorsalia.module.mybankcard.BankCardTypeInfoTransfer;
import com.lorsalia.module.mybankcard.BankInfoTransfer;
import com.lorsalia.util.NetStateConect;
import com.lorsalia.util.ToastUtil;

import java.util.Iterator;

public class SelectBankCardMenu extends LinearLayout implements AdapterView.OnItemClickListener {
    private BankKindAdapter bAdapter;
    private CardKindAdapter cAdapter;
    /**
     * Bank id to preselect once the bank list arrives; without one, the all-banks row is
     * highlighted instead.
     */
    private String lbSelectId = "";
    /**
     * Index of the selected bank row in bSyncMgr.getBankList(); -1 when no bank is chosen.
     */
    private int lbSelectPosition = -1;
    private Context mContext;
    private View mViewMenu;
    /**
     * Search text sent with card requests; it is reset whenever a different bank is chosen.
     */
    private String mKeyWord = "";

    /**
     * The singleton's bank and card lists are shared by every menu instance and by the popup,
     * which also clears the card list.
     */
    private static BankCardSyncManager bSyncMgr = BankCardSyncManager.getInstance();
    /**
     * 用于全部银行的bank对象
     */
    private static BankInfoTransfer allBankInfo =null;
    /**
     * 用于全部银行的card对象
     */
    private static BankCardTypeInfoTransfer allCardInfo =null;

    private LinearLayout layout_isloading;

    public SearchView searchEt;
    private InputMethodManager mInputMethodManager;

    private ListView selectBankListView;
    private ListView selectCardListView;

    private Handler dataRefreshHandler;

    public SelectBankCardMenu(Context context,Handler _dataRefreshHandler) {
        super(context);
        mContext = context;
        this.dataRefreshHandler = _dataRefreshHandler;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mViewMenu = inflater.inflate(R.layout.pop_bank_kind, null);
        addView(mViewMenu);
        searchEt = (SearchView) findViewById(R.id.searchEt);

        mInputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        layout_isloading = (LinearLayout) mViewMenu.findViewById(R.id.layout_isloading);

        selectBankListView = (ListView) mViewMenu.findViewById(R.id.bank_name_frame);
        selectCardListView = (ListView) mViewMenu.findViewById(R.id.bank_card_name_frame);
        initListView();
        initListener();
    }

    private void initListener() {


        searchEt.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Without a network, only a toast is shown; the keyboard is hidden in either case.
                if (!NetStateConect.hasNetWorkConection(mContext)) {
                    ToastUtil.showToast(R.string.net_error);
                } else {
                    mKeyWord = query;
                    getCardList(lbSelectPosition);
                }
                hideSoftInput();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Clearing the search box reloads the unfiltered cards for the current bank;
                // position 0, the all-banks row, has no cards to load.
                if (newText.equals("") && lbSelectPosition > 0) {
                    mKeyWord = "";
                    getCardList(lbSelectPosition);
                }
                return false;
            }
        });
    }

    private void initListView(){
        // The lists are shared and static, so rows left from an earlier menu are dropped before
        // the adapters are bound to them.
        bSyncMgr.getBankList().clear();//清空
        bSyncMgr.getAllCardList().clear();

        bAdapter = new BankKindAdapter(bSyncMgr.getBankList(), mContext);
        cAdapter = new CardKindAdapter(bSyncMgr.getAllCardList(), mContext);

        selectBankListView.setAdapter(bAdapter);
        selectCardListView.setAdapter(cAdapter);

        selectBankListView.setOnItemClickListener(this);
        selectCardListView.setOnItemClickListener(this);

        // The loading bar and search box stay hidden until a bank other than all-banks is chosen.
        layout_isloading.setVisibility(View.GONE);
        searchEt.setVisibility(GONE);
    }



    private void onBankListViewClieked(int cbSelectPosition,boolean isClickByUser){
        // Re-tapping the selected row only refreshes the bank list; a new row first clears the
        // all-banks highlight through allBankInfo, which is always row 0.
        if (cbSelectPosition != lbSelectPosition) {
            //"全部银行"是0
            allBankInfo.isSelected =false;
            mKeyWord = "";

            searchEt.setVisibility(View.VISIBLE);
            // Example: after an empty bank id, row 0 is highlighted but lbSelectPosition is -1, so
            // tapping row 2 clears row 0 through allBankInfo and skips this step.
            if (lbSelectPosition != -1) {
                bSyncMgr.getBankList().get(lbSelectPosition).isSelected = false;
            }
            bSyncMgr.getBankList().get(cbSelectPosition).isSelected = true;
            lbSelectPosition = cbSelectPosition;
            // A user tap on all-banks sends the all-banks and all-cards pair at once and resets
            // the menu, because that row has no card list; the preselection path passes false and
            // never sends.
            if(isClickByUser && cbSelectPosition==0 && dataRefreshHandler!=null){
                //是由点击引起的,由系统调用的不会触发
                BankCardInfo info = new BankCardInfo(allBankInfo,allCardInfo);

                Message msg = new Message();
                msg.obj = info;
                dataRefreshHandler.sendMessage(msg);

                bSyncMgr.getAllCardList().clear();
                lbSelectPosition = -1;
                searchEt.setVisibility(View.GONE);
                bAdapter.notifyDataSetChanged();
                return;
            }

            // For a real bank, cards are requested and the loading bar stays visible until
            // callBack receives what 1 or 3.
            if (cbSelectPosition != 0) {//如果点击的是全部银行则,无需去加载卡种
               searchEt.setVisibility(View.VISIBLE);
               getCardList(cbSelectPosition);

               layout_isloading.setVisibility(View.VISIBLE);
            }
        }
        bAdapter.notifyDataSetChanged();
    }

    /**
     * Pairs the bank at lbSelectPosition with the tapped card, so a bank row must already be
     * selected; card index 0 is the all-cards entry inserted by callBack.
     */
    private void onCardListViewClieked(int position){
        if(dataRefreshHandler!=null){//如果handler不为空
            searchEt.setVisibility(View.GONE);

            BankCardInfo info = new BankCardInfo(bSyncMgr.getBankList().get(lbSelectPosition),bSyncMgr.getAllCardList().get(position));

            Message msg = new Message();
            msg.obj = info;
            dataRefreshHandler.sendMessage(msg);

            // Reset so that the next bank tap counts as a change.
            lbSelectPosition = -1;
        }

    }

    /**
     * 取银行列表
     */
    public void getBankList(String mBankId) {
        // A null id is treated like an empty one, which leads to the all-banks row being
        // highlighted.
        if(mBankId==null){
            mBankId="";
        }

        searchEt.setVisibility(View.GONE);
        // The placeholder entries are static: they are created once and reused by every instance.
        if(allBankInfo==null) {
            allBankInfo = new BankInfoTransfer();
            allBankInfo.bankName = "全部银行";
            allBankInfo.id ="";
            allCardInfo = new BankCardTypeInfoTransfer();
            allCardInfo.cardName ="全部卡种";
            allCardInfo.id ="";
        }
        lbSelectId = mBankId;//设置银行id;
        // The manager gets the bank adapter before the request; getCardList swaps in the card
        // adapter the same way.
        bSyncMgr.setAdapterAndInfo(bAdapter);
        bSyncMgr.getBanks(callBack);
    }


    /**
     * Receives manager results: what 0 means banks loaded, what 1 means cards loaded, and what 3
     * means cards loaded without adding the all-cards entry; other codes are ignored.
     */
    Handler callBack = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:// 银行列表加载数据
                    // Index 0 is reserved for all-banks, which onBankDataUpdate and
                    // onBankListViewClieked rely on.
                    bSyncMgr.getBankList().add(0,allBankInfo);//将全部银行项添加到头部
                    onBankDataUpdate();
                    break;
                case 1:// /加载最新卡种
                    bSyncMgr.getAllCardList().add(0,allCardInfo);//添加全部卡种
                    layout_isloading.setVisibility(View.GONE);
                    cAdapter.notifyDataSetChanged();
                    break;
                case 3:
                    layout_isloading.setVisibility(View.GONE);
                    cAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    };

    private void onBankDataUpdate() {
        // Counts up to the first bank whose id matches. For example, [all-banks, A, B] with B's id
        // gives 2; an id not in the list gives -1. All-banks has id "", so a non-empty id never
        // matches it.
        int cbSelectPosition = -1;
        if (!"".equals(lbSelectId)) {//指定银行id
            BankInfoTransfer bInfo;
            Iterator<BankInfoTransfer> iterator = bSyncMgr.getBankList().iterator();
            while (iterator.hasNext()) {
                bInfo = iterator.next();
                cbSelectPosition++;
                if (bInfo.id.equals(lbSelectId)) break;
                if (!iterator.hasNext()) cbSelectPosition = -1;// 未找到指定银行
            }
        } else {
            // With no requested bank, the all-banks row is only highlighted; lbSelectPosition
            // stays -1, so no cards are loaded.
            bSyncMgr.getBankList().get(0).isSelected = true;
        }

        if (cbSelectPosition != -1) {
            selectBankListView.setSelection(cbSelectPosition);
            // Passing false stops this programmatic selection from posting to dataRefreshHandler;
            // because the matched row is never 0, it loads that bank's cards.
            onBankListViewClieked(cbSelectPosition,false);
        }

        bAdapter.notifyDataSetChanged();
    }

    //清空当前的选择
    public void clearSelection() {
        // Only the bank flags and the position are cleared; the card list and the keyword remain.
        lbSelectPosition = -1;
        BankInfoTransfer bInfo;
        Iterator<BankInfoTransfer> iterator = bSyncMgr.getBankList().iterator();
        while (iterator.hasNext()) {
            bInfo = iterator.next();
            bInfo.isSelected = false;
        }
    }

    /**
     * position is the bank row index, passed to the manager together with the current keyword.
     */
    private void getCardList(int position) {
        bSyncMgr.setAdapterAndInfo(cAdapter);
        bSyncMgr.getCardsByBankId(callBack, position, mKeyWord);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Both lists share this listener and are told apart by view id.
        switch (parent.getId()) {
            case R.id.bank_name_frame:
                onBankListViewClieked(position,true);
                break;
            case R.id.bank_card_name_frame:
                onCardListViewClieked(position);
                break;
            default:
                break;

        }
    }

    /**
     * 隐藏键盘
     */
    private void hideSoftInput() {
        // Focus is also cleared, so the SearchView stops holding the cursor.
        if (null != mInputMethodManager) {
            mInputMethodManager.hideSoftInputFromWindow(mViewMenu.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            searchEt.clearFocus();
        }
    }
}
