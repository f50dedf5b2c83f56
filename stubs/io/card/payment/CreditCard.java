/*
 * Stand-in for card.io 3.x's CreditCard (card.io 3.x is not served, and the served card.io 5 has no
 * zip and does not load on a JVM): a scanned card, with its type, redacted and formatted number and
 * expiry check worked out from its own fields.
 */
package io.card.payment;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Calendar;

public class CreditCard implements Parcelable {

    public String cardNumber;
    public int expiryMonth;
    public int expiryYear;
    public String cvv;
    public String zip;

    public CreditCard(String cardNumber, int expiryMonth, int expiryYear, String cvv, String zip) {
        this.cardNumber = cardNumber;
        this.expiryMonth = expiryMonth;
        this.expiryYear = expiryYear;
        this.cvv = cvv;
        this.zip = zip;
    }

    /**
     * @return the card's brand, from the prefix of its number
     */
    public String getCardType() {
        if (cardNumber.startsWith("4")) {
            return "Visa";
        } else if (cardNumber.matches("5[1-5].*|2[2-7].*")) {
            return "MasterCard";
        } else if (cardNumber.matches("3[47].*")) {
            return "AmEx";
        } else if (cardNumber.matches("6011.*|65.*|64[4-9].*")) {
            return "Discover";
        } else if (cardNumber.startsWith("35")) {
            return "JCB";
        }
        return "Unknown";
    }

    /**
     * @return the number in groups, all but the last four digits masked
     */
    public String getRedactedCardNumber() {
        int shown = Math.max(0, cardNumber.length() - 4);
        return group(cardNumber.substring(0, shown).replaceAll("\\d", "*") + cardNumber.substring(shown));
    }

    /**
     * @return the number in groups: 4-6-5 for AmEx, else groups of four
     */
    public String getFormattedCardNumber() {
        return group(cardNumber);
    }

    private String group(String number) {
        int[] sizes = ("AmEx".equals(getCardType()) ? new int[]{4, 6, 5} : new int[]{4, 4, 4, 4, 4});
        StringBuilder grouped = new StringBuilder();
        int start = 0;
        for (int x = 0; x < sizes.length && start < number.length(); x++) {
            int end = (x == sizes.length - 1 ? number.length() : Math.min(number.length(), start + sizes[x]));
            grouped.append(start > 0 ? " " : "").append(number, start, end);
            start = end;
        }
        return grouped.toString();
    }

    /**
     * @return true when the month is 1 to 12 and the card has not expired by this month
     */
    public boolean isExpiryValid() {
        Calendar now = Calendar.getInstance();
        int thisMonth = now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH) + 1;
        return expiryMonth >= 1 && expiryMonth <= 12 && expiryYear * 12 + expiryMonth >= thisMonth;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(cardNumber);
        out.writeInt(expiryMonth);
        out.writeInt(expiryYear);
        out.writeString(cvv);
        out.writeString(zip);
    }

    public static final Parcelable.Creator<CreditCard> CREATOR = new Parcelable.Creator<CreditCard>() {
        @Override
        public CreditCard createFromParcel(Parcel in) {
            return new CreditCard(in.readString(), in.readInt(), in.readInt(), in.readString(), in.readString());
        }

        @Override
        public CreditCard[] newArray(int size) {
            return new CreditCard[size];
        }
    };
}
