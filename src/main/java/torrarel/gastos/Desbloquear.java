/*
 * Unlocks the pro version through in-app billing. Creation opens a writable database and starts
 * the billing helper setup; if it succeeds, the inventory is queried for the "version_pro"
 * product. If the user already owns it a message is shown and the activity closes, otherwise the
 * purchase flow is launched. A successful purchase, reported by the purchase listener or by
 * onActivityResult, sets the pro flag in Config to 1. Each failure is shown in a dialog titled
 * errorTitle, and onDestroy closes the database and releases the helper.
 */
package torrarel.gastos;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.widget.Toast;

import torrarel.gastos.billing.IabHelper;
import torrarel.gastos.billing.IabResult;
import torrarel.gastos.billing.Inventory;
import torrarel.gastos.billing.Purchase;
import torrarel.gastos.database.Config;
import torrarel.gastos.database.DatabaseHandler;
import torrarel.gastos.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class Desbloquear extends Activity {

    IabHelper mHelper;
    DatabaseHandler db;
    Activity activity;
    SQLiteDatabase writableDB;
    String errorTitle;
    /**
     * Passed to launchPurchaseFlow and checked in onActivityResult, so the two values must match.
     */
    static final int REQUEST_CODE = 10001;


    IabHelper.QueryInventoryFinishedListener mQueryFinishedListener =
            new IabHelper.QueryInventoryFinishedListener() {
                @Override
                public void onQueryInventoryFinished(IabResult result,
                                                     Inventory inv) {
                    // A failed query shows the error and leaves the activity open.
                    if (result.isFailure()) {
                        // Handle failure
                        Utils.showDialog(errorTitle, result.getMessage(), activity);
                    } else {
                        // the user already owns the pro version, otherwise buy it
                        if(inv.hasPurchase("version_pro")) {
                            // The product is already owned, so no purchase is started and the
                            // activity closes.
                            Toast.makeText(activity, getResources().getString(R.string.usted_yaes_userpremium_msg), Toast.LENGTH_LONG).show();
                            finish();
                        }else{
                            purchase();
                        }
                    }
                }
            };
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            if (result.isFailure()) {
                Utils.showDialog(errorTitle, result.getMessage(), activity);
            }else if (purchase.getSku().equals("version_pro")){
                Config.updateProUser(writableDB, 1);
                Toast.makeText(activity, getResources().getString(R.string.enhorabuena_dispone_version_completa), Toast.LENGTH_LONG).show();
                finish();
            }


        }
    };


    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener =
            new IabHelper.OnConsumeFinishedListener() {
                public void onConsumeFinished(Purchase purchase, IabResult result) {

                    if (result.isSuccess()) {
                    }
                }
            };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shop);

        // Stored so the anonymous listeners have a context for dialogs and toasts.
        activity = this;
        db = new DatabaseHandler(this);
        writableDB = db.getWritableDatabase();
        errorTitle = getResources().getString(R.string.error);


        desbloquear();


    }

    public void desbloquear(){
        mHelper = new IabHelper(this, "YOUR_BASE64_ENCODED_PUBLIC_KEY");
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                // onDestroy sets mHelper to null, so a setup result that arrives after destruction
                // is ignored.
                if (mHelper != null) {
                    if (!result.isSuccess()) {
                        // Oh noes, there was a problem.
                        Utils.showDialog(errorTitle, result.getMessage(), activity);
                    }else {
                        queryUserPremium();
                    }


                }
            }
        });
    }

    private void queryUserPremium() {
        List<String> additionalSkuList = new ArrayList<>();
        additionalSkuList.add("version_pro");
        // Passing true asks for product details of the listed product as well as the owned
        // purchases.
        mHelper.queryInventoryAsync(true, additionalSkuList, mQueryFinishedListener);
    }

    private void purchase (){
        String payLoad  = "";
        mHelper.launchPurchaseFlow(this, "version_pro", REQUEST_CODE,
                mPurchaseFinishedListener, payLoad);
    }

    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode, Intent data) {
        // Any result with another request code or any result that is not OK shows the
        // failed-purchase message; every path then closes the activity.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK){
            Config.updateProUser(writableDB, 1);
            Toast.makeText(activity, getResources().getString(R.string.enhorabuena_dispone_version_completa), Toast.LENGTH_LONG).show();
        }else {
            Toast.makeText(activity, getResources().getString(R.string.error_compra_no_realizada), Toast.LENGTH_LONG).show();
        }
        finish();
    }

    /**
     * Used to consumme the purchase made for testing
     */
    public void consumeGoogleTestItem(Inventory inv){
        if (inv != null){
        // Does nothing for a null inventory; the pro flag is set back to 0 right after the
        // asynchronous consume is started.
        mHelper.consumeAsync(inv.getPurchase("version_pro"), mConsumeFinishedListener);
        Config.updateProUser(writableDB, 0);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        db.close();
        // Released and set to null so later billing callbacks see no helper.
        if (mHelper != null) mHelper.dispose();
        mHelper = null;
    }
}
