package it.evroza.xpay;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import it.evroza.xpay.Models.WebApi.Config.MacConfig;
import it.evroza.xpay.Models.WebApi.Config.MacProvider;
import it.evroza.xpay.Utils.Exceptions.DeviceRootedException;
import it.evroza.xpay.Utils.RootUtils;
import it.evroza.xpay.WebApi.Classes.BackOffice;
import it.evroza.xpay.WebApi.Classes.ControlliSicurezza;
import it.evroza.xpay.WebApi.Classes.FrontOffice;
import it.evroza.xpay.WebApi.Classes.GestioneContratti;
import it.evroza.xpay.WebApi.Classes.HostedPayments;
import it.evroza.xpay.WebApi.Classes.PagamentiSincroni;
import it.evroza.xpay.WebApi.Classes.PrimiPagamentiRecurring;
import it.evroza.xpay.WebApi.Classes.Ricorrenze;
import it.evroza.xpay.WebApi.Classes.ThreeDS2;
import it.evroza.xpay.WebApi.Classes.Varie;

import java.util.Map;

/**
 * The main class. A MAC secret key or a MacProvider can be passed to the constructor
 * for the MAC calculation
 */
public class XPay implements Parcelable {

    /**
     * Content-Type used for JSON requests
     */
    public static final String CONTENT_TYPE   = "application/json";
    /**
     * This flag is static, so every instance shares it and the most recently constructed XPay
     * decides its value.
     */
    private static boolean isXPayInitializedWithSecretKey;

    public Ricorrenze Ricorrenze; // Recurring
    public HostedPayments HostedPayments;
    public PrimiPagamentiRecurring PrimiPagamentiRecurring;
    public ControlliSicurezza ControlliSicurezza;
    public PagamentiSincroni PagamentiSincroni;
    public Varie Varie;
    public FrontOffice FrontOffice;
    public BackOffice BackOffice;
    public ThreeDS2 ThreeDS2;
    public GestioneContratti GestioneContratti;

    /**
     * The configuration of the MAC, in case it has to be calculated
     */
    public static MacConfig macConfig;

    /**
     * The configuration of the card
     */
    public static Map<String,Object> cardConfig;

    /**
     * If you do not want to use XPay SDK to handle MAC calculation, you can provide
     * an object implementing {@link it.evroza.xpay.Models.WebApi.Config.MacProvider} interface that will provide the MAC value
     */
    public static MacProvider macProvider;

    //region Costructors

    /**
     * Main constructor
     *
     * @param context
     * @throws DeviceRootedException in case the device is rooted
     */
    public XPay(Context context) throws DeviceRootedException {
        // The rooted-device check runs before any service object is built, so on a rooted device
        // no instance is created at all.
        if (RootUtils.isDeviceRooted()) {
            throw new DeviceRootedException();
        }

        BackOffice = new BackOffice(context);
        GestioneContratti = new GestioneContratti(context);
        PagamentiSincroni = new PagamentiSincroni(context);
        ControlliSicurezza = new ControlliSicurezza(context);
        HostedPayments = new HostedPayments(context);
        PrimiPagamentiRecurring = new PrimiPagamentiRecurring(context);
        Ricorrenze = new Ricorrenze(context);
        FrontOffice = new FrontOffice(context);
        ThreeDS2 = new ThreeDS2(context);
        Varie = new Varie(context);

        // sets macProvider if context is a MacProvider
        if(context instanceof MacProvider){
            // This overwrites the static macProvider for all instances whenever the context
            // implements MacProvider.
            macProvider = (MacProvider) context;
        }

        // Every constructor delegates here, so the flag is reset to false before any secret key is
        // considered.
        isXPayInitializedWithSecretKey = false;
    }

    public XPay(Context context, final String secretKey) throws DeviceRootedException {
        this(context);

        // macConfig is replaced even for a null or empty key. Only the flag below depends on the
        // key being non-empty.
        macConfig = new MacConfig(secretKey);

        // TextUtils.isEmpty is true for both null and "", so either leaves the flag false.
        if(!TextUtils.isEmpty(secretKey)){
            isXPayInitializedWithSecretKey = true;
        }

    }

    public XPay(Context context, MacProvider macProvider) throws DeviceRootedException {
        this(context);

        // The explicit provider is assigned after this(context) runs, so it wins over a provider
        // taken from the context.
        macConfig = new MacConfig(null);
        XPay.macProvider = macProvider;
    }

    protected XPay(Parcel in) {
    }

    public static final Creator<XPay> CREATOR = new Creator<XPay>() {
        @Override
        public XPay createFromParcel(Parcel in) {
            return new XPay(in);
        }

        @Override
        public XPay[] newArray(int size) {
            return new XPay[size];
        }
    };

    //endregion

    //region Sdk info exposure
    public static boolean isXPayInitializedWithSecretKey() {
        return isXPayInitializedWithSecretKey;
    }
    public static MacProvider getMacProvider() {
        return macProvider;
    }

    //endregion

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written to the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {

    }
}
