package psdi.dbmanage.statement;

/**
 * Where menu additions go: the first reserved position and subposition, and the step between
 * them. Additions inside a submenu advance the subposition, others the position.
 */
public class MenuPositionInfo {

	Integer position;
	Integer subPos;
	int step;
	private int currentPosition;
	private int currentSubPosition;
	private boolean started = false;

	public MenuPositionInfo(Integer position, Integer subPos, int step) {
		this.position = position;
		this.subPos = subPos;
		this.step = step;
	}

	public boolean inSubMenu() {
		return subPos.intValue() != 0;
	}

	/**
	 * The first call only loads the reserved position and subposition, and each later call
	 * advances by step. For example, position 100, subposition 0 and step 10 give 100, 110, 120.
	 */
	public void getNextPosition() {
		if (!started) {
			currentPosition = position.intValue();
			currentSubPosition = subPos.intValue();
			started = true;
		} else if (inSubMenu()) {
			currentSubPosition += step;
		} else {
			currentPosition += step;
		}
	}

	public int getCurrentPosition() {
		return currentPosition;
	}

	public int getCurrentSubPosition() {
		return currentSubPosition;
	}
}
