package psdi.app.po;

import java.rmi.RemoteException;
import java.util.Date;
import java.util.HashSet;

import psdi.app.assetcatalog.AssetCatalogService;
import psdi.app.assetcatalog.ClassStructureRemote;
import psdi.app.assetcatalog.SpecificationMbo;
import psdi.app.assetcatalog.SpecificationMboSet;
import psdi.app.invoice.InvoiceLine;
import psdi.app.item.ItemSpecRemote;
import psdi.app.mr.MRLine;
import psdi.app.pr.PRLine;
import psdi.app.rfq.RFQLine;
import psdi.mbo.Mbo;
import psdi.mbo.MboConstants;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValue;
import psdi.mbo.MboValueInfo;
import psdi.server.AppService;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.MXFormat;

public class PDSpec extends SpecificationMbo implements PDSpecRemote
{

	/**
	 * A list of attributes that should not be copied when a PDSPEC record is
	 * copied.
	 */
	private static HashSet skipFieldCopy = new HashSet();

	/**
	 * A boolean flag that indicates whether the skipFieldCopy list has been
	 * loaded.
	 */
	private static volatile boolean isHashSetLoaded = false;

	public PDSpec(MboSet ms) throws MXException, RemoteException
	{
		super(ms);
	}

	public void add() throws MXException, RemoteException
	{
		MboRemote mboThis = this;
		MboRemote owner = getOwner();
		// getOwner() is dereferenced without a check, so add() needs an owner to be present.
		MboRemote grandOwner = owner.getOwner();

		// The reference fields are filled in only for purchasing-type line owners that have an
		// owner of their own, such as a PO line under a PO.
		if (grandOwner != null && ((owner instanceof MRLine) || (owner instanceof POLine) || (owner instanceof PRLine) || (owner instanceof RFQLine) || (owner instanceof InvoiceLine)))
		{

			mboThis.setValue("pdownerid", grandOwner.getLong(grandOwner.getUniqueIDName()), 11L);
			mboThis.setValue("refobjectid", owner.getLong(owner.getUniqueIDName()), 11L);
			mboThis.setValue("refobjectname", owner.getName(), 11L);

			// The asset catalog service maps the owner to its base object name, so the line number
			// attribute is read as that name plus "num".
			AssetCatalogService assetCatService = (AssetCatalogService) ((AppService) ((Mbo) owner).getMboServer()).getMXServer().lookup("ASSETCATALOG");
			String baseObjectName = assetCatService.getCorrectObjectName(owner);
			mboThis.setValue("refobjectlinenum", owner.getString(baseObjectName + "num"), 11L);
			mboThis.setValue("itemnum", owner.getString("itemnum"), 11L);
		}

		Date systemDate = ((AppService) getMboServer()).getMXServer().getDate();
		mboThis.setValue("CHANGEDATE", systemDate, 11L);
		mboThis.setValue("CHANGEBY", getUserInfo().getUserName(), 11L);

	}

	/*
	 * This method overwrites the method in SpecificationMbo
	 */
	public void addDetailInfor(MboRemote mbo, MboRemote classspec) throws MXException, RemoteException
	{
		super.addDetailInfor(mbo, classspec);
		// mbo is dereferenced before the null check below.
		MboRemote grandOwner = mbo.getOwner();

		if (mbo != null && ((mbo instanceof POLine) || (mbo instanceof PRLine) || (mbo instanceof RFQLine) || (mbo instanceof InvoiceLine) || (mbo instanceof MRLine)))
		{
			// The line is remembered so that getCorrectOwner can return it while this record is
			// still new.
			lineOwner = mbo;
			setValue("pdownerid", grandOwner.getLong(grandOwner.getUniqueIDName()), 11L);
			setValue("refobjectid", mbo.getLong(mbo.getUniqueIDName()), 11L);
			setValue("refobjectname", mbo.getName(), 11L);
			setValue("classstructureid", mbo.getString("classstructureid"), 11L);
			setValue("orgid", mbo.getString("orgid"), 11L);
			setValue("siteid", mbo.getString("siteid"), 11L);

			AssetCatalogService assetCatService = (AssetCatalogService) ((AppService) ((Mbo) mbo).getMboServer()).getMXServer().lookup("ASSETCATALOG");
			String baseObjectName = assetCatService.getCorrectObjectName(mbo);
			setValue("refobjectlinenum", mbo.getString(baseObjectName + "num"), 11L);
			setValue("itemnum", mbo.getString("itemnum"), 11L);
		}

		/**
		 * classspec could be ITEMSPEC if user set values from ITEM
		 */
		if (classspec instanceof ItemSpecRemote)
		{
			setValue("displaysequence", (classspec.getInt("displaysequence")), 11L);
			setValue("mandatory", classspec.getBoolean("mandatory"), 11L);
			MboRemote realClassSpec = classspec.getMboSet("CLASSSPEC").getMbo(0);
			if (realClassSpec != null)
			{
				setValue("classspecid", realClassSpec.getLong("classspecid"), 11L);
			}

			if (!classspec.isNull("alnvalue"))
			{
				setValue("alnvalue", classspec.getString("alnvalue"), 11L);
			}

			if (!classspec.isNull("numvalue"))
			{
				// Unlike the other copied values, the numeric value uses access flag 10 instead of
				// 11.
				setValue("numvalue", classspec.getDouble("numvalue"), 10L);
			}
			if (!classspec.isNull("tablevalue"))
			{
				setValue("tablevalue", classspec.getString("tablevalue"), 11L);
			}

		}
		else
		/* Others */
		{

			// When the spec does not come from an item, the sequence and mandatory flag come from
			// the class spec use-with record.
			MboRemote classSpecUseWith = getClassSpecUseWith();

			if (classSpecUseWith != null)
			{
				setValue("displaysequence", (classSpecUseWith.getInt("sequence")), 11L);
				setValue("mandatory", classSpecUseWith.getBoolean("mandatory"), 11L);
			}
		}
	}

	/**
	 * Loads the private skipFieldCopy HashSet.
	 * 
	 * @throws MXException
	 * @throws RemoteException
	 */
	private static synchronized void loadSkipFieldCopyHashSet() throws MXException, RemoteException
	{
		// The flag is set once the entries are added, so no copy reads a partial list.

		// fields to ignore copying
		skipFieldCopy.add("PDOWNERID");
		skipFieldCopy.add("REFOBJECTID");
		skipFieldCopy.add("REFOBJECTNAME");
		skipFieldCopy.add("CHANGEDATE");
		skipFieldCopy.add("CHANGEBY");
		skipFieldCopy.add("REFOBJECTLINENUM");
		skipFieldCopy.add("ITEMNUM");
		isHashSetLoaded = true;

	}

	/**
	 * Determines whether the indicated field should be skipped when copying to the new PDSPEC.
	 * 
	 * @param mvi
	 * @throws RemoteException
	 * @throws MXException
	 * @return true if the field is not copied
	 */
	@Override
	protected boolean skipCopyField(MboValueInfo mvi) throws RemoteException, MXException
	{
		// These fields tie the spec to its original line, so they are left out when a record is
		// copied.
		if (!isHashSetLoaded)
		{
			loadSkipFieldCopyHashSet();
		}
		return (skipFieldCopy.contains(mvi.getName()));
	}

	// Updates the description field of the owning lines from their specifications.
	public void updateDesc() throws MXException, RemoteException
	{
		int index = 0;
		StringBuffer descBuffer = new StringBuffer("");
		String delimiter = null;
		SpecificationMbo specMbo = null;

		// Check whether a PDSPEC Record has been deleted.
		// If has, we do not call the method again.
		if (toBeDeleted())
		{
			return;
		}

		SpecificationMboSet specSet = (SpecificationMboSet) getThisMboSet();

		// Update the desc for a PO Line once, instead of updating the desc each
		// time when a specification record is created or updated.
		if (specSet.wasDescGenerated())
		{
			return;
		}

		MboRemote owner = getCorrectOwner();

		if (owner == null)
		{
			return;
		}

		AssetCatalogService assetCatService = (AssetCatalogService) ((AppService) getMboServer()).getMXServer().lookup("ASSETCATALOG");
		boolean toGenerateDesc = assetCatService.toGenerateDescForThisObject(owner.getName());

		if (!toGenerateDesc)
		{
			return;
		}

		// Use the classstructureid of the owner PO to get the entire
		// classstructure chain
		if (owner.isNull("classstructureid"))
		{
			return;
		}

		// The set name ends with this record's unique id, so each record gets its own relationship
		// set.
		MboSetRemote clsSet = getMboSet("$CLASSSTRUCTUREID_" + getUniqueIDValue(), "CLASSSTRUCTURE", "classstructureid=:classstructureid");

		if (clsSet.isEmpty())
		{
			return;
		}

		// sort set by reference line number to calulate desc correctly.
		MboRemote[] specMboByLineArray = sortThisSetByRefObjectLineNum(specSet);
		int arrayLen = specMboByLineArray.length;

		// -999 marks that no line has been seen yet.
		int previousLineNum = -999;
		MboRemote previousOwner = null;
		String previousClassDesc = null;
		String descClass = "";
		boolean lineFailed = false;

		AssetCatalogService assetServ = (AssetCatalogService) ((AppService) getMboServer()).getMXServer().lookup("ASSETCATALOG");
		delimiter = assetServ.getDescDelimiter(false);

		while (index < arrayLen)
		{
			specMbo = (SpecificationMbo) specMboByLineArray[index];
			index++;

			if (specMbo == null)
			{
				continue;
			}
			if (previousLineNum != -999 && previousLineNum != specMbo.getInt("REFOBJECTLINENUM"))
			{
				if (previousOwner != null && previousClassDesc != null)
				{
					StringBuffer ownerDesc = new StringBuffer("");
					ownerDesc.append(previousClassDesc);
					// A line's description is the class description, then the delimiter, then the
					// spec values joined by the delimiter. For example, with "Pump" and values
					// "2in" and "SS" and a delimiter of ",", the result is "Pump,2in,SS".
					if (descBuffer.toString() != null && !descBuffer.toString().equals(""))
					{
						if (!previousClassDesc.equals(""))
						{
							ownerDesc.append(delimiter);
						}
						ownerDesc.append(descBuffer.toString()); // append the new
															// description
					}

					if (ownerDesc.toString() != null && !ownerDesc.toString().equals(""))
					{
						try
						{
							// A failed update clears the generated marker so that a later call
							// builds the descriptions again.
							previousOwner.setValue("description", ownerDesc.toString(), MboConstants.NOACCESSCHECK);
						}
						catch (Exception e)
						{
							// if exception is thrown then set the generated desc
							// flag to null
							// so that desc gets recalculated
							specSet.setDescGenerated(null);
							lineFailed = true;
						}
					}
				}

				// reset for diffrent po line
				descBuffer = new StringBuffer("");

			}

			previousLineNum = specMbo.getInt("REFOBJECTLINENUM");
			previousOwner = specMbo.getCorrectOwner();

			ClassStructureRemote classStructMbo = (ClassStructureRemote) (((specMbo.getMboSet("CLASSSTRUCTURE")).getMbo(0)));

			if (classStructMbo == null)
			{
				previousClassDesc = null;
				continue;
			}

			descClass = classStructMbo.genClassstructureDesc();

			if (descClass == null)
			{
				previousClassDesc = descClass;
				continue;
			}
			previousClassDesc = descClass;
			String currString = specMbo.generateDesc();

			// A spec with no value is skipped, unless it is the last one, in which case the final
			// description is still written.
			if (currString == null && index < arrayLen)
			{
				// no value was given for this spec
				continue;
			}
			else if (currString != null)
			{

				if (!descBuffer.toString().equals(""))
				{
					descBuffer.append(delimiter);
				}
				descBuffer.append(currString);
			}

			// if loop is at the end, need to create the final description
			if (index == arrayLen)
			{
				// store the generated description in the set, unless an earlier line failed
				if (!lineFailed)
				{
					specSet.setDescGenerated(descBuffer.toString());
				}
				StringBuffer ownerDesc = new StringBuffer("");
				ownerDesc.append(descClass);

				if (descBuffer.toString() != null && !descBuffer.toString().equals(""))
				{
					if (!descClass.equals(""))
					{
						ownerDesc.append(delimiter);
					}

					ownerDesc.append(descBuffer.toString()); // append the new
														// description
				}

				if (ownerDesc.toString() != null && !ownerDesc.toString().equals(""))
				{
					try
					{
						previousOwner.setValue("description", ownerDesc.toString(), MboConstants.NOACCESSCHECK);
					}
					catch (Exception e)
					{
						// if exception is thrown then set the generated desc
						// flag to null
						// so that desc gets recalculated
						specSet.setDescGenerated(null);
					}
				}
			}
		}
	}

	// Return all MBO's in specMboSet sorted by reference object line number
	public MboRemote[] sortThisSetByRefObjectLineNum(MboSetRemote thisSet) throws MXException, RemoteException
	{
		int count = thisSet.count();
		// The array is sized to the full count, then cut to the records kept.
		MboRemote[] mboArray = new MboRemote[count];
		MboRemote specMbo = null;
		int arrayIndex = 0;

		for (int i = 0; i < count; i++)
		{
			specMbo = thisSet.getMbo(i);
			if (specMbo == null)
			{
				// The set is read in order, and the first null ends the scan.
				break;
			}
			if (specMbo.toBeDeleted())
			{
				continue;
			}

			mboArray[arrayIndex] = thisSet.getMbo(i);
			arrayIndex++;
		}
		mboArray = java.util.Arrays.copyOf(mboArray, arrayIndex);

		MboRemote spec = null;
		MboRemote nextSpec = null;
		int arrayLen = mboArray.length;

		// This is a bubble sort in ascending order of line number, so specs on the same line stay
		// next to each other.
		for (int outer = 1; outer < arrayLen; outer++)
		{
			for (int inner = 0; inner < arrayLen - outer; inner++)
			{
				spec = mboArray[inner];
				if (spec == null)
				{
					continue;
				}

				nextSpec = mboArray[inner + 1];
				if (nextSpec == null)
				{
					break;
				}

				int refObjectLineNum = spec.getInt("REFOBJECTLINENUM");
				int nextrefObjectLineNum = nextSpec.getInt("REFOBJECTLINENUM");

				if (refObjectLineNum > nextrefObjectLineNum)
				{
					mboArray[inner] = nextSpec;
					mboArray[inner + 1] = spec;
				}
			}
		}

		return mboArray;
	}

	MboRemote lineOwner = null;

	public MboRemote getCorrectOwner() throws MXException, RemoteException
	{
		MboRemote owner = super.getCorrectOwner();
		// The line remembered by addDetailInfor is used only while the record is new and the
		// inherited owner lookup finds nothing.
		if (owner == null && toBeAdded() && getOwner() != null && lineOwner != null)
		{
			owner = lineOwner;
		}
		return owner;
	}

	public void appValidate() throws MXException, RemoteException
	{

		super.appValidate();

		// A value is needed only when no value is set and the spec itself is not marked mandatory.
		// Any value, or the spec's own mandatory flag, ends the check.
		if (!isNull("alnvalue") || !isNull("numvalue") || !isNull("tablevalue") || getBoolean("mandatory"))
		{
			return;
		}

		int furtherCheck = 0;

		try
		{
			// The use-with mandatory check applies only when this property is exactly 1. A missing
			// or unreadable property counts as 0.
			String furtherCheckStr = MXServer.getMXServer().getProperty("mxe.app.assetcat.mandatoryPerClassSpecUseWith");
			if (furtherCheckStr != null && !furtherCheckStr.equals(""))
			{
				furtherCheck = MXFormat.stringToInt(furtherCheckStr);
			}
		}
		catch (Exception e)
		{
			furtherCheck = 0;
		}

		if (furtherCheck != 1)
		{
			return;
		}

		// if furtherCheck == 1, need to check the records in corresponding
		// classspcuseWith

		MboRemote classSpecWith = getClassSpecUseWith();
		if (classSpecWith == null || !classSpecWith.getBoolean("mandatory"))
		{
			return;
		}

		String dataType = getDataType();
		MboValue value = null;

		// The error names the value column that matches the attribute's data type. Any type other
		// than ALN or NUMERIC points to the table value column.
		if (dataType.equals("ALN"))
		{
			value = getMboValue("alnvalue");
		}
		else if (dataType.equals("NUMERIC"))
		{
			value = getMboValue("numvalue");
		}
		else
		{
			value = getMboValue("tablevalue");
		}

		String[] param =
		{ value.getColumnTitle(), getString("assetattrid") };
		throw new MXApplicationException("assetcatalog", "valueIsRequired", param);

	}

}
