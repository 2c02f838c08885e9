package cn.obtezo.phone;

/**
 * One call-log entry. The type is the provider's call type (1 incoming, 2 outgoing, 3 missed ...),
 * the date is already formatted for display.
 */
public class CallLog {
	/**
	 * Plain holder. Unset fields stay null or 0, and type 0 is none of the call types.
	 */
	private int id;
	private String name;
	private String number;
	private int type;
	private String date;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}
}
