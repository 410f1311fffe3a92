/*
 * Holds a user's account: the object ID passed to the base class, plus a user name and product and
 * content locales. Each of these is null until its setter is called.
 */
import com.cognos.CAM_AAA.authentication.IAccount;

import java.util.Locale;

public class Account extends UiClass implements IAccount {

    private String userName = null;
    private Locale productLocale = null;
    private Locale contentLocale = null;

    public Account(String objectID) {
        super(objectID);
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public Locale getProductLocale() {
        return productLocale;
    }

    public void setProductLocale(Locale productLocale) {
        this.productLocale = productLocale;
    }

    public Locale getContentLocale() {
        return contentLocale;
    }

    public void setContentLocale(Locale contentLocale) {
        this.contentLocale = contentLocale;
    }
}
