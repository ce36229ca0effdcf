/*
 * A response type whose parseData reads nothing, so an instance keeps resultState 0 and errMsg
 * null. Entry holds one ticket record and compares by value on four of its fields.
 */
package com.tormelin.netprotocol;

public class NdMonthTicketData extends BaseNdData {

	@Override
	void parseData(byte[] buffer) {
	}

	/**
	 * As an inner class, each Entry needs an enclosing NdMonthTicketData, which getOuterType
	 * returns.
	 */
	public class Entry {

		public String addTime;
		public String resName;
		public String resImg;
		public int ticketCount;
		public String actionUrl;
		public String author;

		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			sb.append("resName: ").append(resName);
			sb.append(", ticketCount: ").append(ticketCount);
			sb.append(", resImg: ").append(resImg);
			sb.append(", addTime: ").append(addTime);
			sb.append(", actionUrl: ").append(actionUrl);
			sb.append(", author: ").append(author);

			return sb.toString();
		}

		private NdMonthTicketData getOuterType() {
			return NdMonthTicketData.this;
		}

		/**
		 * Equality uses only addTime, resName, ticketCount and author; resImg and actionUrl are
		 * ignored. The getClass check means an instance never equals a subclass instance.
		 */
		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (obj == null) {
				return false;
			}
			if (getClass() != obj.getClass()) {
				return false;
			}
			Entry other = (Entry) obj;
			if (addTime == null) {
				if (other.addTime != null) {
					return false;
				}
			} else if (!addTime.equals(other.addTime)) {
				return false;
			}
			if (resName == null) {
				if (other.resName != null) {
					return false;
				}
			} else if (!resName.equals(other.resName)) {
				return false;
			}
			if (ticketCount != other.ticketCount) {
				return false;
			}
			if (author == null) {
				if (other.author != null) {
					return false;
				}
			} else if (!author.equals(other.author)) {
				return false;
			}
			return true;
		}

		/**
		 * Uses the same four fields as equals, so equal entries hash alike.
		 */
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((addTime == null) ? 0 : addTime.hashCode());
			result = prime * result + ((resName == null) ? 0 : resName.hashCode());
			result = prime * result + ((author == null) ? 0 : author.hashCode());
			result = prime * result + ticketCount;
			return result;
		}
	}

}
