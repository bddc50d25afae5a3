/*
 * Holds one record for three kinds of data: a referral entry, a reward entry, or a voucher. The
 * instance is filled through setters, the three-argument constructor, or the ReferralsObj and
 * MyRewards fill methods. getReferedFriends in ReferMain2 uses the redeem, addedon, refered_email,
 * refered_name and source setters. ReferMy uses the voucher constructor, and ReferMyDetails reads
 * voucherCode, title and description.
 */
package com.fenvarix.chrome.refer;

public class ReferObj 
{
	//referrals
	String recepient_name;
	String recepient_email;
	String dateAdded;
	String dateRedeemed;
	/**
	 * Kept as a String, not a boolean, as is redeem below.
	 */
	String isRedeemed;
	//myrewards
	String rewardAmount;
	String rewardtitle;
	String rewarddesc;
	String rewardexp;
	
	/**
	 * Shared by the voucher constructor and the MyRewards fill method.
	 */
	String voucherCode;
    String title;
    String description;
    
    /**
     * These five are set from each entry of the referred_persons array in
     * ReferMain2.getReferedFriends.
     */
    String redeem;
	String addedon;
	String source; 
	String refered_email;
	String refered_name;
	
    /**
     * Set through setRemindBtn or ReferralsObj.
     */
    boolean isRemindBtn;
    
    
	
	/**
	 * Has no setter; rewardexp is filled only by the MyRewards method.
	 */
	public String getRewardexp() 
	{
		return rewardexp;
	}

	public boolean isRemindBtn() {
	
	return isRemindBtn;
}

public void setRemindBtn(boolean isRemindBtn) {
	this.isRemindBtn = isRemindBtn;
}

	public String getRewardAmount() 
	{
		return rewardAmount;
	}

	public void setRewardAmount(String rewardAmount) 
	{
		this.rewardAmount = rewardAmount;
	}

	public String getRewardtitle() 
	{
		return rewardtitle;
	}

	public void setRewardtitle(String rewardtitle) 
	{
		this.rewardtitle = rewardtitle;
	}

	public String getRewarddesc() 
	{
		return rewarddesc;
	}

	public void setRewarddesc(String rewarddesc) 
	{
		this.rewarddesc = rewarddesc;
	}
	
	public String getRecepient_name() 
	{
		return recepient_name;
	}

	public void setRecepient_name(String recepient_name) 
	{
		this.recepient_name = recepient_name;
	}

	public String getRecepient_email() 
	{
		return recepient_email;
	}

	public void setRecepient_email(String recepient_email) 
	{
		this.recepient_email = recepient_email;
	}

	public String getDateAdded() 
	{
		return dateAdded;
	}

	public void setDateAdded(String dateAdded) 
	{
		this.dateAdded = dateAdded;
	}

	public String getDateRedeemed() 
	{
		return dateRedeemed;
	}

	public void setDateRedeemed(String dateRedeemed) 
	{
		this.dateRedeemed = dateRedeemed;
	}

	public String getIsRedeemed() 
	{
		return isRedeemed;
	}

	public void setIsRedeemed(String isRedeemed) 
	{
		this.isRedeemed = isRedeemed;
	}

	public String getRedeem() 
	{
		return redeem;
	}

	public void setRedeem(String redeem) 
	{
		this.redeem = redeem;
	}

	public String getAddedon() 
	{
		return addedon;
	}

	public void setAddedon(String addedon) 
	{
		this.addedon = addedon;
	}

	public String getSource() 
	{
		return source;
	}

	public void setSource(String source) 
	{
		this.source = source;
	}

	public String getRefered_email() 
	{
		return refered_email;
	}

	public void setRefered_email(String refered_email) 
	{
		this.refered_email = refered_email;
	}

	public String getRefered_name() 
	{
		return refered_name;
	}

	public void setRefered_name(String refered_name) 
	{
		this.refered_name = refered_name;
	}
	
	
	/**
	 * Leaves every String null and the flag false; callers fill the fields through setters.
	 */
	public ReferObj() {}

	/**
	 * Used by ReferMy for each server voucher; the other fields stay null.
	 */
	public ReferObj(String voucherCode, String title,String description) 
	{
	    this.voucherCode = voucherCode;
        this.title = title;
        this.description = description;
	}
	
	
	
	/**
	 * Despite its name, this is a void method, not a constructor. It must be called on an existing
	 * instance and overwrites the referral fields and the remind flag.
	 */
	public void ReferralsObj(boolean statusRemind, String recepient_name, String recepient_email, 
			String dateAdded, String dateRedeemed, String isRedeemed) 
	{
		this.isRemindBtn = statusRemind;
		this.recepient_name = recepient_name;
		this.recepient_email = recepient_email;
		this.dateAdded = dateAdded;
		this.dateRedeemed = dateRedeemed;
		this.isRedeemed = isRedeemed;
	}

	/**
	 * Also a void method, not a constructor. It writes voucherCode and dateAdded, which the
	 * voucher and referral groups share.
	 */
	public void MyRewards(String voucherCode, String rewardAmount, String dateAdded, String rewardtitle,
			String rewarddesc, String rewardexp) 
	{
		this.voucherCode = voucherCode;
		this.rewardAmount = rewardAmount;
		this.dateAdded = dateAdded;
		this.rewardtitle = rewardtitle;
		this.rewarddesc = rewarddesc;
		this.rewardexp = rewardexp;
	}
	
	public String getVoucherCode()
	{
		return voucherCode;
	}

	public void setVoucherCode(String voucherCode)
	{
		this.voucherCode = voucherCode;
	}

	public String getTitle()
	{
		return title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public String getDescription() 
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}
	
}
