/*
 * Holds reward rows, each row an Entry. An Entry carries an activity name, voucher count, image
 * link, time obtained, activity link and source channel. Its equality and hash use only four of
 * these fields. Its toString prints all six fields. Nothing in this class reads rows from bytes.
 */
package com.tormelin.netprotocol;

public class NdRewardData extends BaseNdData
{

    /**
     * Entry is an inner, non-static class, so creating one needs an enclosing NdRewardData
     * instance.
     */
    public class Entry
    {
        /**
         * 活动名 
         */
        public String resName;

        /**
         * 代金券数量 
         */
        public int rewardCount;

        /**
         * 图片链接
         */
        public String resImg;

        /**
         * 获取时间 
         */
        public String addTime;

        /**
         * 活动链接 
         */
        public String actionUrl;

        /**
         * 获取渠道 
         */
        public String author;

        /**
         * Two entries are equal when addTime, resName, rewardCount and author all match, with two
         * nulls counting as a match. resImg and actionUrl are ignored, so entries that differ only
         * in image or link compare equal.
         */
        @Override
        public boolean equals(Object obj) 
        {

            if (this == obj)
                return true;
            if (obj == null)
                return false;
            // Uses a getClass comparison rather than instanceof, so an instance of a subclass is
            // never equal to a plain Entry.
            if (getClass() != obj.getClass())
                return false;
            Entry other = (Entry) obj;
            if (addTime == null)
            {
                if (other.addTime != null)
                    return false;
            }
            else if (!addTime.equals(other.addTime))
                return false;
            if (resName == null)
            {
                if (other.resName != null)
                    return false;
            }
            else if (!resName.equals(other.resName))
                return false;
            if (rewardCount != other.rewardCount)
                return false;
            if (author == null)
            {
                if (other.author != null)
                    return false;
            }
            else if (!author.equals(other.author))
                return false;
            return true;
        }

        /**
         * Hashes the same four fields that equals compares, which keeps equal entries hashing
         * alike; change both methods together. With every field null and rewardCount 0, the steps
         * give 31, 961, 29791, then 923521.
         */
        @Override
        public int hashCode()
        {
            final int prime = 31;
            int result = 1;
            result = prime * result + ((addTime == null) ? 0 : addTime.hashCode());
            result = prime * result + ((resName == null) ? 0 : resName.hashCode());
            result = prime * result + rewardCount;
            result = prime * result + ((author == null) ? 0 : author.hashCode());
            return result;
        }

        @Override
        public String toString() 
        {
            StringBuffer buffer = new StringBuffer();
            buffer.append("resName: ").append(resName).append(", ");
            // The label reads ticketCount, but the value printed is rewardCount.
            buffer.append("ticketCount: ").append(rewardCount).append(", ");
            buffer.append("resImg: ").append(resImg).append(", ");
            buffer.append("addTime: ").append(addTime).append(", ");
            buffer.append("actionUrl: ").append(actionUrl).append(", ");
            buffer.append("author: ").append(author);
            return buffer.toString();
        }

        private NdRewardData getOuterType() 
        {
            return NdRewardData.this;
        }
    }

    @Override
    void parseData(byte[] resultArray) 
    {
        
    }
}
