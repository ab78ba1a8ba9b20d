package talrinex.android.sdk;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A purchase the game asks for: product, texts, price and count; the pay flow sets its status.
 */
public class Order implements Parcelable {
	public static final Parcelable.Creator CREATOR = new OrderCreator();
	String sn;
	public String title;
	String description;
	public String remark;
	public String extra;
	public int price;
	public int count;
	private int status;
	private String note;
	private String payNo;

	public Order(String sn, byte unused) {
		this.sn = sn;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public void setPayNo(String payNo) {
		this.payNo = payNo;
	}

	public String getSN() {
		return sn;
	}

	public String getName() {
		return title;
	}

	public String getServerId() {
		return remark;
	}

	public String getProduceId() {
		return extra;
	}

	public int getCount() {
		return count;
	}

	/** The price in 盛米 (10 to the 元). */
	public int getSellPrice() {
		return price;
	}

	/** The price in 元, e.g. "1.5". */
	public String getRmb() {
		return price % 10 == 0 ? String.valueOf(price / 10) : String.valueOf(price / 10f);
	}

	/** The parameters of the purchase request (the keys the direct pay sends too). */
	public void writeTo(java.util.HashMap params) {
		params.put("customerpayid", sn);
		params.put("serverid", remark);
		params.put("goodsid", extra);
		params.put("goodsname", title);
		params.put("goodsnum", String.valueOf(count));
		params.put("money", getRmb());
		params.put("virtualmoney", String.valueOf(price));
	}

	/**
	 * URL parameters of the order: k=v&k=v.
	 */
	@Override
	public String toString() {
		return "sn=" + sn + "&title=" + title + "&description=" + description + "&remark=" + remark
				+ "&price=" + price + "&count=" + count + "&extra=" + extra;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(sn);
		dest.writeString(title);
		dest.writeString(description);
		dest.writeString(remark);
		dest.writeInt(price);
		dest.writeInt(count);
		dest.writeString(extra);
	}
}
