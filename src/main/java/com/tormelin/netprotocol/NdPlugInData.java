/*
 * Decodes a package-list response through NetReader into paging counters, a list of PlugInData
 * entries and a VIP base URL. NdDataHelper builds instances from fetched bytes, copies PDF and
 * listen entries into new instances through the setters, and judges usability by result state and
 * list size. PlugInType holds the list-type codes, with 0 meaning the center list.
 */
package com.tormelin.netprotocol;

import com.tormelin.netprotocol.netreader.NetReader;

import java.io.Serializable;
import java.util.ArrayList;

/***
 * 套餐数据类
 */
public class NdPlugInData extends BaseNdData {
	private static final long serialVersionUID = 1L;

	public static class PlugInInfo {

	}

	public static class PlugInData implements Serializable {

		private static final long serialVersionUID = 1L;

		private long id;// 套餐ID
		private String name;// 套餐名称
		private String posterUrl;// 图片URL
		private String posterPath;
		private String size;// 套餐大小
		private String downloadUrl;// 下载地址
		private String version;
		private float price;// 套餐价格
		/**
		 * 是否使用
		 */
		private boolean isUsed;
		private boolean isPurchased;// 是否被用户购买过
		private String itemId;
		private String remark;
		private int type;
		private String packageName;

		public PlugInData() {
		}

		public String getDownloadUrl() {
			return downloadUrl;
		}

		public long getId() {
			return id;
		}

		public String getItemId() {
			return itemId;
		}

		public String getName() {
			return name;
		}

		public String getPackageName() {
			return packageName;
		}

		public String getPosterPath() {
			return posterPath;
		}

		public String getPosterUrl() {
			return posterUrl;
		}

		public float getPrice() {
			return price;
		}

		public String getRemark() {
			return remark;
		}

		public String getSize() {
			return size;
		}

		public int getType() {
			return type;
		}

		public String getVersion() {
			return version;
		}

		public boolean isPurchased() {
			return isPurchased;
		}

		public boolean isUsed() {
			return isUsed;
		}

		public void setDownloadUrl(String downloadUrl) {
			this.downloadUrl = downloadUrl;
		}

		public void setId(long id) {
			this.id = id;
		}

		public void setItemId(String itemId) {
			this.itemId = itemId;
		}

		public void setName(String name) {
			this.name = name;
		}

		public void setPackageName(String packageName) {
			this.packageName = packageName;
		}

		public void setPosterPath(String posterPath) {
			this.posterPath = posterPath;
		}

		public void setPosterUrl(String posterUrl) {
			this.posterUrl = posterUrl;
		}

		public void setPrice(float price) {
			this.price = price;
		}

		public void setPurchased(boolean isPurchased) {
			this.isPurchased = isPurchased;
		}

		public void setRemark(String remark) {
			this.remark = remark;
		}

		public void setSize(String size) {
			this.size = size;
		}

		public void setType(int type) {
			this.type = type;
		}

		public void setUsed(boolean isUsed) {
			this.isUsed = isUsed;
		}

		public void setVersion(String version) {
			this.version = version;
		}

	}

	/**
	 * These fields are set only by parseData and have no initializers, because BaseNdData calls
	 * parseData from its constructor before this class's initializers would run.
	 */
	private int recordNum;
	private int pageSize;
	private int pageIndex;
	private int pageNum;
	/**
	 * Null when the response had no body section or the check failed, so callers test for null
	 * before calling size.
	 */
	private ArrayList<PlugInData> dataList;
	private String vipBaseUrl;

	public NdPlugInData() {
	}

	public ArrayList<PlugInData> getDataList() {
		return dataList;
	}

	public int getPageIndex() {
		return pageIndex;
	}

	public int getPageNum() {
		return pageNum;
	}

	public int getPageSize() {
		return pageSize;
	}

	public int getRecordNum() {
		return recordNum;
	}

	public int getResultState() {
		return resultState;
	}

	public String getVipBaseUrl() {
		return vipBaseUrl;
	}

	@Override
	void parseData(byte[] buffer) {
		// A null buffer leaves every field at its default, and resultState 0 is not
		// RESULT_SUCCSSED.
		if (buffer != null) {
			NetReader nr = new NetReader(buffer);
			boolean checked = nr.check();
			if (checked) {
				resultState = nr.getResult();
				// Each int read before a record is a presence flag, and 0 means that section is
				// absent and nothing more of it is read. The first two flags wrap the whole body,
				// while the third guards the optional paging block, so a body without paging still
				// has its entry list.
				int have = nr.readInt();
				if (have != 0) {
					nr.recordBegin();
					have = nr.readInt();
					if (have != 0) {
						nr.recordBegin();
						have = nr.readInt();
						if (have != 0) {
							nr.recordBegin();
							recordNum = nr.readInt();
							pageSize = nr.readInt();
							pageIndex = nr.readInt();
							pageNum = nr.readInt();
							nr.recordEnd();
						}
						// A count of 0 gives an empty, non-null list.
						int length = nr.readInt();
						dataList = new ArrayList<PlugInData>();
						for (int i = 0; i < length; i++) {
							nr.recordBegin();
							PlugInData entry = new PlugInData();
							// Fields are read in a fixed wire order; reordering any read would
							// shift every later field of this entry and the ones after it.
							entry.setVersion(nr.readString()); // 版本号
							entry.setId(nr.readInt64());// 套餐ID
							entry.setName(nr.readString());// 套餐名称
							entry.setSize(nr.readString());// 套餐大小
							entry.setPrice(nr.readFloat());// 套餐价格
							entry.setPosterUrl(nr.readString());// 图片URL
							entry.setDownloadUrl(nr.readString());// 下载地址
							entry.setItemId(nr.readString());
							entry.setRemark(nr.readString());
							entry.setType(nr.readInt());
							entry.setPackageName(nr.readString());
							// The purchased flag arrives as an int: parseBoolean("1") is true, and
							// any other value, such as "0" or "2", is false.
							entry.setPurchased(parseBoolean("" + nr.readInt()));
							dataList.add(entry);
							nr.recordEnd();
						}
						// The VIP URL follows the list inside the same record, before the two
						// recordEnd calls that close the two outer recordBegin calls.
						vipBaseUrl = nr.readString(); // vip的下载地址
						nr.recordEnd();

					}

					nr.recordEnd();
				}

			} else {
				// When the check fails, the result code and the server's error message are kept
				// and dataList stays null.
				resultState = nr.getResult();
				errMsg = nr.getErrorMsg();
			}
		}
	}

	public void setDataList(ArrayList<PlugInData> dataList) {
		this.dataList = dataList;
	}

	public void setResultState(int resultState) {
		this.resultState = resultState;
	}

	public static class PlugInType {
		public static final int TYPE_DEFAULT = -1;
		/**
		 * getInterfaceUrl sends no piti parameter for type 0, so the center list is requested
		 * without it.
		 */
		public static final int TYPE_CENTER = 0;
		public static final int TYPE_PDF = 1;
		public static final int TYPE_TYPEFACE = 2;
		public static final int TYPE_LISTEN = 3;
	}

	/**
	 * Decodes at once through BaseNdData's constructor.
	 */
	public NdPlugInData(byte[] buffer){
		super(buffer);
	}
}
