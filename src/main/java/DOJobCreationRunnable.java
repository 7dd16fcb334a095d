import com.dassault_systemes.derivedoutput.derivedoutputrules.utils.DerivedOutputRule;
import com.dassault_systemes.derivedoutput.derivedoutputrules.utils.ENOGetDORules;
import com.dassault_systemes.derivedoutput.docommonservices.ENODOCommon;
import com.dassault_systemes.dojobservices.ENODOJobSelectedBO;
import com.dassault_systemes.dojobservices.PLMDOJobKeyAttributes;
import com.dassault_systemes.dojobservices.PLMDerivedFormatJobServices;
import com.dassault_systemes.donavservices.ENODOJobCompletionServices;
import com.dassault_systemes.donavservices.StreamDescriptor;
import com.dassault_systemes.donavservices.StreamDescriptorList;
import com.matrixone.apps.domain.util.FrameworkUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import matrix.db.BusinessObject;
import matrix.db.BusinessObjectWithSelect;
import matrix.db.BusinessObjectWithSelectList;
import matrix.db.Context;
import matrix.db.Environment;
import matrix.util.MatrixException;
import matrix.util.StringList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runnable that creates the Derived Output DO jobs for the objects found in a
 * transaction history.
 */
public class DOJobCreationRunnable implements Runnable {

	private static final Logger _log = LoggerFactory.getLogger(DOJobCreationRunnable.class);

	private static final boolean enablePCSReading = false;

	private static final String EVENT_CHECKIN = "CHECKIN";

	private static final String EVENT_PROMOTE = "PROMOTE";

	private static final String EVENT_STATE_SEPARATOR = ".";

	private static final String KEY_SEPARATOR = "|";

	private static final String strTRUE = "TRUE";

	public static final String ONDEMAND_EVENT = "ondemand";

	public static final String XCADSAVE_EVENT = "onXCADSave";

	// Attributes Names used in select Business Objects.
	private static final String attrStreamDescriptor = "attribute[StreamDescriptors]";

	private static final String attrVName = "attribute[PLMEntity.V_Name]";

	private Context iContext = null;

	private String[] Args = null;

	private Map<String, List<DerivedOutputRule>> doAdminRules; // mapping of activationkey and Rule

	private List<String> ActiveEvents = null;

	private ENODOJobCompletionServices objJobComplServ = null;

	private boolean _SkipSyncStatusCheck = false;

	PLMDerivedFormatJobServices doJobServices = null;

	private static final String TRANS_HISTORY_OBJECT_DELIMITER = "id=";

	private static final String TRANS_HISTORY_TYPE_DELIMITER = "type=";

	private static final String TRANS_HISTORY_TRIGGER_DELIMITER = "triggerName=";

	private static final String TRANS_HISTORY_HISTORY_START_DELIMITER = "history=";

	private static final String DEFAULT_DATE_FORMAT = "moy/dom/yr4 h12:min:sec mer";

	private static final String TRANS_HISTORY_EVENT_DELIMITER = "- user:";

	private static final String TRANS_HISTORY_TIME_DELIMITER1 = "AM";

	private static final String TRANS_HISTORY_TIME_DELIMITER2 = "PM";

	public DOJobCreationRunnable(Context context, String[] args) {
		_log.debug(" DOJobCreationRunnable Ctor");
		iContext = context;
		Args = args;
		doJobServices = new PLMDerivedFormatJobServices(context);
	}

	/**
	 * This Method is a call method for DOJobCreationRunnable thread
	 */
	public void run() {

		_log.debug(" DOJobCreationRunnable::run - entering");

		try {
			long ExeStartTime = System.currentTimeMillis();
			createTransactionJob(iContext, Args);
			_log.debug("<=========== DOJobCreationRunnable::run ==Total Thread Time={}  ms", (System.currentTimeMillis() - ExeStartTime));

		} catch (Exception e) {
			_log.error(" ERROR => Exception in DOJobCreationRunnable::run", e);
		} finally {
			// The context is shut down whether or not createTransactionJob succeeded.
			iContext.shutdown();
		}
		_log.debug(" DOJobCreationRunnable::run - exiting");
	}

	/**
	 * This Method will do the following steps 1- Identify the Source Objects and
	 * their checkin and promote events from the transaction history 2- Keep the
	 * objects having an active event 3- Call CreateJob to create the DB jobs. 4-
	 * Return the DB Job Status
	 */

	public Map<String, Object> createTransactionJob(Context context, String[] args) throws Exception {

		_log.debug(" CreateTransactionJob - entering with nbargs={}", args.length);

		try {

			// check if we need to trigger the DO conversion...
			// If not authorized, no need to continue
	        boolean doActive = isDOConversionActive(context);
	        if (!doActive) {
				_log.info("<=========== CreateTransactionJob End: Derived Format Conversion Not Active (return without doing DOJob)");
				return new HashMap<String, Object>();
			}

			int numOfArgs = args.length;

			Map<String, Object> outputPack = new HashMap<String, Object>(numOfArgs + 2);

			objJobComplServ = new ENODOJobCompletionServices(context);

			HashMap<String, StringList> oidTypeEventMap = new HashMap<String, StringList>();

			// args[0] holds the transaction history text, and an empty history yields no objects
			// and returns an empty output map.
			String strHistory = args[0];
			if (!strHistory.isEmpty()) {
				HashMap<String, String> historyMap = parseHistory(context, strHistory);
				// A null key means parseHistory found no object entry, and in that case no object
				// is processed.
				if (!historyMap.containsKey(null)) {
					for (String aElementKey : historyMap.keySet()) {
						if (historyMap.get(aElementKey) != null) {
							String[] elementKeyList = aElementKey.split("_");
							if ("businessobject".equals(elementKeyList[1])) {
								String objectId = elementKeyList[0];
								String strHistorySummary = historyMap.get(aElementKey);
								StringList historyEventList = new StringList(strHistorySummary.split("[|]"));
								for (String historyEvent : historyEventList) {
									String[] objActionArray = historyEvent.split("[+]");
									String objAction = objActionArray[0];
									if ("checkin".equals(objAction)) {
										if (!oidTypeEventMap.containsKey(objectId))
											oidTypeEventMap.put(objectId, new StringList());
										StringList hisEventList = oidTypeEventMap.get(objectId);
										if (!hisEventList.contains(EVENT_CHECKIN)) {
											hisEventList.add(EVENT_CHECKIN);
										}
										// Any checkin or promote event sets this flag, and
										// CreateDBJob later passes it on to the job services.
										_SkipSyncStatusCheck = true;

									} else if ("promote".equals(objAction)) {
										if (!oidTypeEventMap.containsKey(objectId))
											oidTypeEventMap.put(objectId, new StringList());
										StringList hisEventList = oidTypeEventMap.get(objectId);
										String afterStateName = null;
										if (objActionArray.length == 3) {
											String strStateDetail = objActionArray[2];
											// The state name starts 7 characters after "state: ",
											// which is the length of that marker. If the marker is
											// absent, indexOf returns -1 and the cut starts at
											// index 6.
											afterStateName = strStateDetail.substring(strStateDetail.indexOf("state: ") + 7);
											int newLineIndex = afterStateName.indexOf('\n');
											if (newLineIndex > 0) {
												afterStateName = afterStateName.substring(0, newLineIndex);
											}
											int spaceIndex = afterStateName.indexOf(" ");
											if (spaceIndex > 0) {
												afterStateName = afterStateName.substring(0, spaceIndex);
											}
										}
										if (afterStateName != null) {
											String promoteEvent = EVENT_PROMOTE + EVENT_STATE_SEPARATOR + afterStateName.toUpperCase(Locale.ENGLISH);
											// The event is checked and stored in upper case, as
											// activation keys are built, so a state promoted to
											// twice is kept once.
											if (!hisEventList.contains(promoteEvent)) {
												hisEventList.add(promoteEvent);
											}
										}
										_SkipSyncStatusCheck = true;
									}
								}
							}
						}
					}
				}
			}

			int nbElements = oidTypeEventMap.size();

			_log.debug("CreateTransactionJob: Number of Objects to Process... {}", nbElements);

			Map<String, String> Oid_EventMap = new HashMap<String, String>(nbElements);

			for (Map.Entry<String, StringList> oidEventStringList : oidTypeEventMap.entrySet()) {
				String objectId = oidEventStringList.getKey();
				StringList eventArrayList = oidEventStringList.getValue();
				for (String eventValue : eventArrayList) {
					// ActiveEvents is filled by isDOConversionActive, which must have run first;
					// an object is kept if any one of its events is active, and then all its
					// events are carried as one "|"-joined string.
					if (ActiveEvents.contains(eventValue)) {
						String eventStringList = String.join(KEY_SEPARATOR, eventArrayList);
						if (!Oid_EventMap.containsKey(objectId)) {
							Oid_EventMap.put(objectId, eventStringList);
						}
						break;
					}
				}

			}

			// Map key= OID , Value = ListofEvents (CHECKIN|PROMOTE..)
			// (Single Rep Conversion)
			if (!Oid_EventMap.isEmpty()) {
				outputPack = CreateJob(context, Oid_EventMap);
			}

			_log.debug(" CreateTransactionJob - exiting");

			return outputPack;

		} catch (Exception e) {
			_log.error("<=== CreateTransactionJob End: ERROR => Exception in CreateJob");
			_log.error(" CreateTransactionJob", e);
			throw e;
		}
	}

	/**
	 * This Method will do the following steps
	 * 
	 * 1- loop on input Business Objects and keep the representations with a
	 * master stream descriptor 2- build the activation keys from their events,
	 * CAD origin and stream type 3- create the DBJob Keys attribute structure for
	 * each matching rule 4- if any jobKeys call the CreateDBJob 5- Return the Job
	 * Status
	 * 
	 * @param context
	 * @param Oid_EventMap object ids mapped to their "|"-joined events
	 * @return the created jobs
	 */
	private Map<String, Object> CreateJob(Context context, Map<String, String> Oid_EventMap) throws Exception {
		Map<String, Object> doCreatedFormatJobs = new HashMap<String, Object>();
		int nbElements = Oid_EventMap.size();

		_log.debug(" CreateJob - entering with {} objects", nbElements);

		try {

			ArrayList<String> objectIdsList = new ArrayList<String>(Oid_EventMap.keySet());
			StringList oidList = new StringList(objectIdsList);

			StringList slObjectSelects = new StringList(8);
			slObjectSelects.add("physicalid");
			slObjectSelects.add("type");
			slObjectSelects.add(attrStreamDescriptor);
			slObjectSelects.add("attribute[XCADRepExtension.V_CADFileOrigin]");
			slObjectSelects.add(attrVName);

			slObjectSelects.add("relationship[VPMRepInstance].from.interface");
			slObjectSelects.add("type.kindof[PLMCoreRepReference]");
			// Added for Internal3DShape:
			slObjectSelects.add("type.kindof[CADModelRepReference]");
			slObjectSelects.add("attribute[PLMEntity.V_usage]");

			BusinessObjectWithSelectList oidWithSelectList = BusinessObject.getSelectBusinessObjectData(context, oidList, slObjectSelects, false);
			_log.debug("After getting object details");

			List<PLMDOJobKeyAttributes> DOJobKeyAttributes = new ArrayList<PLMDOJobKeyAttributes>(nbElements);

			// This loop reads selection results by the same index as objectIdsList, so it relies
			// on getSelectBusinessObjectData returning rows in the order of oidList.
			for (int i = 0; i < nbElements; i++) {

				BusinessObjectWithSelect oidElement = oidWithSelectList.getElement(i);

				String strOid = objectIdsList.get(i);

				String strObjectPID = oidElement.getSelectData("physicalid");
				String strObjectType = oidElement.getSelectData("type");
				String strStreamDescriptors = oidElement.getSelectData(attrStreamDescriptor);

				String strIsPLMCoreRep = oidElement.getSelectData("type.kindof[PLMCoreRepReference]");
				String strVUsage = oidElement.getSelectData("attribute[PLMEntity.V_usage]");
				String strEventString = Oid_EventMap.get(strOid); // should always be not null
				_log.debug("  oid = {}", strOid);
				_log.debug("  physicalid = {}", strObjectPID);
				_log.debug("  strStreamDescriptors = {}", strStreamDescriptors);
				_log.debug("  VUsage = {}", strVUsage);
				_log.debug("  EventString = {}", strEventString);
				if (strStreamDescriptors != null && !strStreamDescriptors.isEmpty()) {

					if (!strTRUE.equalsIgnoreCase(strIsPLMCoreRep)) {
						_log.info("Not a Rep: Object Type {} is not supported... ", strObjectType);
						continue;
					}
					// Declare local variables
					String VName;
					String CADOrigin;
					StringList slInterface = null;
					boolean IsCADModelRep;

					// Skip checkin DO Conversion for Internal3DShape Reps
					if (strVUsage != null && strVUsage.equalsIgnoreCase("Internal3DShape")
							&& EVENT_CHECKIN.equalsIgnoreCase(strEventString)) {
						_log.info("Skipping checkin DO Job for Internal3DShape PID = {}", strObjectPID);
						continue;
					}

					CADOrigin = oidElement.getSelectData("attribute[XCADRepExtension.V_CADFileOrigin]");
					// default CAD Origin to 3DEXPERIENCE if not found
					if (CADOrigin == null || CADOrigin.isEmpty()) {
						CADOrigin = "3DEXPERIENCE";
					}

					VName = oidElement.getSelectData(attrVName);

					// Get the Interface (i.e. extension) we are processing
					slInterface = oidElement.getSelectDataList("relationship[VPMRepInstance].from.interface");

					IsCADModelRep = strTRUE.equalsIgnoreCase(oidElement.getSelectData("type.kindof[CADModelRepReference]"));

					_log.debug("  objectType = {}, is a VPMRep ={}", strObjectType, strIsPLMCoreRep);
					_log.debug("  CADOrigin = {}, CADModelRep={}", CADOrigin, IsCADModelRep);
					_log.debug("  VName = {}", VName);

					boolean isFamily = false;

					_log.debug("Input is Representation, Origin={}", CADOrigin);

					// SOLIDWORKS
					if ("SOLIDWORKS".equalsIgnoreCase(CADOrigin)) {

						isFamily = this.objJobComplServ.IsPartOfFamily(strObjectPID);
						if (isFamily) {

							if (this.objJobComplServ.IsFamilyAlreadyProcessed(strObjectPID)) {
								_log.debug("Skip this SLW {}: Family is already processed", strOid);
								continue;
							}
						}
					}

					StreamDescriptorList streamDescList = new StreamDescriptorList(strStreamDescriptors);
					StreamDescriptor Masterxcad = streamDescList.getMasterSD();

					if (Masterxcad == null) {
						_log.error("Wrong StreamDescriptor, no master SD for {}", strOid);
						continue;
					}

					ENODOJobSelectedBO objectToProcess;
					String outputBOPhysicalId = strObjectPID;
					String outputBOType = strObjectType;
					Map<String, Object> outputBoList = null;
					if (isFamily) {

						if (!IsCADModelRep) {
							Set<Map.Entry<String, String>> parentSet = this.objJobComplServ.GetModelIdentifier(strObjectPID).entrySet();
							// Only the first entry of the model identifier map is used, for both
							// the id and the type.
							outputBOPhysicalId = parentSet.iterator().next().getKey();
							outputBOType = parentSet.iterator().next().getValue();

						}

						outputBoList = objJobComplServ.GetFamilyIds(outputBOPhysicalId);
					}

					objectToProcess = new ENODOJobSelectedBO(outputBOType, outputBOPhysicalId, outputBoList);

					String strStreamType = Masterxcad.getPersistencyType();
					// If there is no persistency type, the late type is used as the stream type in
					// the activation key.
					if (strStreamType.isEmpty()) {
						strStreamType = Masterxcad.getTypeLate();
					}
					String upperSLStreamType = strStreamType.toUpperCase(Locale.ENGLISH);
					String fileNamePrefix = "";
					String fileName = Masterxcad.getFileName();
					if (fileName != null && !fileName.isEmpty()) {
						fileNamePrefix = fileName + "_";
					}

					// ADD DOJOB For Rules base on the Administration
					_log.debug(" Create DO Jobs based on AdminConsole - Start");
					StringList slEventString = StringList.asList(strEventString.split("\\" + KEY_SEPARATOR));
					for (final String anEvent : slEventString) {
						// Skip checkin DO Conversion for Internal3DShape Reps, also among other events
						if (EVENT_CHECKIN.equalsIgnoreCase(anEvent) && "Internal3DShape".equalsIgnoreCase(strVUsage)) {
							continue;
						}
						// Force pattern to
						// <EVENT>|<DataOriginApp>|<TYPE> in Uppercase
						String sActivationKey = anEvent + KEY_SEPARATOR + CADOrigin + KEY_SEPARATOR + upperSLStreamType;
						_log.debug("ActivationKey to check {}", sActivationKey.toUpperCase(Locale.ENGLISH));

						if (doAdminRules.containsKey(sActivationKey.toUpperCase(Locale.ENGLISH))) {
							List<DerivedOutputRule> rules = doAdminRules.get(sActivationKey.toUpperCase(Locale.ENGLISH));

							for (DerivedOutputRule CurRule : rules) {

								// A rule with a part extension yields a job only if the instance
								// interfaces include it; a rule with an empty part extension
								// always yields one.
								if (!CurRule.getPartExtension().isEmpty()
										&& (CurRule.getPartExtension().isEmpty() || !slInterface.contains(CurRule.getPartExtension())))
									continue;

								PLMDOJobKeyAttributes JobKeyToAdd = doJobServices.createPLMDOJobKeyAttributes(objectToProcess,
										CurRule.getRuleId(), "");
								DOJobKeyAttributes.add(JobKeyToAdd);
							} // End for each Existing Rule
						}
					} // End for on EventStringList

					_log.debug(" Create DO Jobs based on AdminConsole - End");

				} else {
					_log.info("Not a Rep: Empty StreamDescriptors for BO {} {}", strObjectType, strObjectPID);
				}

			} // End for NbSelectedElements

			if (!DOJobKeyAttributes.isEmpty()) {
				doCreatedFormatJobs = CreateDBJob(context, DOJobKeyAttributes);

				_log.debug("CreateDBJob Output: {}", doCreatedFormatJobs);

			} else // jobKeys are empty , no need to CreateDBJob
			{
				_log.debug("No DOJob to create");
				doCreatedFormatJobs = new HashMap<String, Object>();
			}

		} catch (Exception e) {
			_log.error("<=== CreateJob End: ERROR => Exception in CreateJob");
			throw e;
		}
		return doCreatedFormatJobs;

	}

	/**
	 * Creates the DB jobs for the given job keys.
	 *
	 * @param context
	 * @param jobKeys keys of the jobs to create
	 * @return the created jobs
	 * @throws Exception
	 */

	private Map<String, Object> CreateDBJob(Context context, List<PLMDOJobKeyAttributes> jobKeys) throws Exception {

		int nbElements = jobKeys.size();
		_log.debug(" CreateDBJob - entering with {} DOJob to create", nbElements);
		// Init output Map
		Map<String, Object> output = new HashMap<String, Object>();
		try {
			// The flag is set only by checkin or promote events parsed in createTransactionJob, so
			// this must run after that parsing.
			doJobServices.setSkipSyncStatusCheck(_SkipSyncStatusCheck);

			output = doJobServices.createDerivedFormatJobs(context, jobKeys);

			_log.debug("<=== CreateDBJob End: Job Created Successfully.");
			return output;
		} catch (Exception sysException) {

			_log.error("<=== CreateDBJob End: ERROR => Exception in CreateJob", sysException);
			throw sysException;
		}
	}

	/**
	 * Loads the DO rules, fills the active events and the rules per activation
	 * key, and tells whether any rule is to be considered.
	 * 
	 * @param context
	 * @return true if at least one activation key has a rule
	 */
	private boolean isDOConversionActive(Context context) {
		_log.debug(" isDOConversionActive - entering");

		// Compute activation Key Keys here to check if it exists
		this.doAdminRules = new HashMap<String, List<DerivedOutputRule>>(64);
		this.ActiveEvents = new ArrayList<String>(64);

		try {
			List<DerivedOutputRule> rulesList = (new ENOGetDORules()).getderivedformatrules(context);
			if (Objects.isNull(rulesList) || rulesList.isEmpty())
				return false;

			for (DerivedOutputRule CurRule : rulesList) {
				// Exclude On-Demand and XCadSave
				String ruleType = CurRule.getRuleType();
				// On-demand and onXCADSave rules are left out of both maps, so they never trigger
				// transaction jobs.
				if (ONDEMAND_EVENT.equals(ruleType) || XCADSAVE_EVENT.equals(ruleType))
					continue;

				List<String> sourceList = getInputSourceExtension(CurRule);
				
				for( String sExtension : sourceList ) {

					StringBuilder sActivationKey = new StringBuilder(64);
					sActivationKey.append(CurRule.getRuleType().toUpperCase(Locale.ENGLISH));
					if (Objects.nonNull(CurRule.getState()) && !CurRule.getState().isEmpty()) {
						sActivationKey.append(EVENT_STATE_SEPARATOR).append(CurRule.getState().toUpperCase(Locale.ENGLISH));
					}
					// One event is added per source extension, so the same event can appear more
					// than once; that only repeats entries for the contains lookup.
					ActiveEvents.add(sActivationKey.toString());
					sActivationKey.append(KEY_SEPARATOR).append(CurRule.getCategory().toUpperCase(Locale.ENGLISH)).append(KEY_SEPARATOR)
							.append(sExtension.toUpperCase(Locale.ENGLISH));
	
					_log.debug(" isDOConversionActive - activationKey {}", sActivationKey.toString());
	
					// Add the New Rule
					if (doAdminRules.containsKey(sActivationKey.toString())) {
						doAdminRules.get(sActivationKey.toString()).add(CurRule);
					} else {
						// Add first Rule
						List<DerivedOutputRule> existingRules = new ArrayList<DerivedOutputRule>();
						existingRules.add(CurRule);
						doAdminRules.put(sActivationKey.toString(), existingRules);
					}
				}
			}
		} catch (MatrixException e) {
			_log.error("Error : Fetching DORules from page object - ", e);
			return false;
		}

		_log.debug(" isDOConversionActive - exiting with {} rules to consider", this.doAdminRules.size());

		// Conversion counts as active only if at least one activation key has a rule; with no
		// rules, or on a MatrixException, the caller returns an empty map at once.
		return !this.doAdminRules.isEmpty();
	}

	// Returns the source extensions of the rule, plus the "Extension" parameter
	// when the rule output is an import use case.
	private List<String> getInputSourceExtension(DerivedOutputRule rule) {
		
		// The source is a comma-separated extension list, and each entry gets its own activation
		// key.
		List<String> sourceList = new ArrayList<String>(Arrays.asList(rule.getSource().split(",")));
		
		// merge the onImport with the source input extension.
		Map<String, Object> params = rule.parametersAsMap();
		// The "Extension" parameter is added as a source only for import use cases, so those rules
		// also match inputs that carry that extension.
		if ( params != null && params.containsKey("Extension") && !rule.getOutputStreamId().isEmpty() && ENODOCommon.isImportUseCase( rule.getOutputStreamId() ) ) {
			String inputExtension = (String)params.get("Extension");			
			sourceList.add(inputExtension);
		}
		
		_log.debug(" getInputSourceExtension - exiting with sourceList {} ", sourceList);
		return sourceList;
	}

	private static StringList parseEvents(Context context, String strInput) throws Exception {

		StringList eventList = new StringList();
		String eventText = "";
		String strDateFormat = "";
		String dateStamp = "";
		String timeStamp = "";
		boolean isTwelvehr = false;

		strDateFormat = Environment.getValue(context, "MX_NORMAL_DATETIME_FORMAT");
		if ((strDateFormat == null) || ("".equals(strDateFormat)) || ("null".equals(strDateFormat))) {
			strDateFormat = DEFAULT_DATE_FORMAT;
		}
		// 12 Hr example (dec/05/2014 1:00:00 PM IST)
		if (strDateFormat.indexOf("mer") >= 0) {
			isTwelvehr = true;
		}

		int indexColon = strDateFormat.indexOf(':');
		int nbTimeSeparators = 0;

		if (indexColon == -1) {
			nbTimeSeparators = 0; // no time separator
		} else if (indexColon == strDateFormat.lastIndexOf(':')) {
			nbTimeSeparators = 1; // hours and minutes
		} else {
			nbTimeSeparators = 2; // hours, minutes and seconds
		}

		while (true) {
			int endIndex = strInput.indexOf(TRANS_HISTORY_EVENT_DELIMITER);
			if (endIndex == -1) {
				break;
			}

			String objInfo = strInput.substring(0, endIndex).trim();
			// The action is the text between the last newline before the user marker and the
			// marker itself, such as "checkin" or "promote".
			eventText = (strInput.substring(objInfo.lastIndexOf('\n') + 1, endIndex)).trim();
			strInput = strInput.substring(endIndex + TRANS_HISTORY_EVENT_DELIMITER.length());

			int timeIndex = strInput.indexOf("time:");
			if (timeIndex == -1) {
				eventList.add(eventText);
				// Without a "time:" marker the event is kept as the bare text before the user
				// marker, so it carries no "+time+detail" parts.
				continue;
			}
			// Only the first event's date is kept; later events reuse the same dateStamp.
			if (dateStamp.isEmpty()) {
				dateStamp = strInput.substring(0, timeIndex).trim();
			}

			// This starts at the colon of "time:", and each loop pass steps past one more colon,
			// once per time separator in the date format plus once for "time:" itself; with
			// "h12:min:sec" the loop runs three times.
			endIndex = timeIndex + 4;
			int colonIndex = endIndex;
			String timeString = strInput;
			for (int pass = 0; pass <= nbTimeSeparators; pass++) {

				timeString = timeString.substring(colonIndex + 1, timeString.length());
				colonIndex = timeString.indexOf(':');
				endIndex = endIndex + colonIndex + 1;
				if (pass == nbTimeSeparators) {
					// On the last pass the time text is cut from just after "time:" up to the last
					// colon found, so the seconds digits and any AM/PM marker may still follow in
					// strInput.
					timeString = strInput.substring(timeIndex + 5, endIndex);
				}
			}
			int timeStringIndex = -1;
			if (isTwelvehr) {
				int timeWithDelIndex;

				timeStringIndex = timeString.indexOf(TRANS_HISTORY_TIME_DELIMITER1);
				timeStringIndex = (timeStringIndex == -1) ? timeString.indexOf(TRANS_HISTORY_TIME_DELIMITER2) : timeStringIndex;

				timeWithDelIndex = strInput.indexOf(TRANS_HISTORY_TIME_DELIMITER1);
				timeWithDelIndex = (timeWithDelIndex == -1) ? strInput.indexOf(TRANS_HISTORY_TIME_DELIMITER2) : timeWithDelIndex;

			}
			// the time ends before the AM/PM marker, otherwise two characters after the last colon
			timeStringIndex = (timeStringIndex == -1) ? timeString.lastIndexOf(':') : timeStringIndex - 1;
			// Two characters are kept after the cut point, which are the two digits after the last
			// colon or the marker; for example "1:00:00 PM" cut after "1:00:" keeps "1:00:00".
			timeStamp = timeString.substring(0, timeStringIndex + 3).trim();
			// Each event becomes "<action>+<time>+<rest of line>"; createTransactionJob splits on
			// "+" and reads the action from part 0 and the state text from part 2.
			eventText = eventText + "+" + timeStamp + "+" + (strInput.substring(strInput.indexOf(timeStamp) + timeStamp.length() + 1,
					(strInput.indexOf('\n') == -1) ? strInput.length() : strInput.indexOf('\n'))).trim();

			eventList.add(eventText);
		}
		return eventList;
	}

	/**
	 * Parses the transaction history into a map whose keys are "id_type" and
	 * whose values are the "|"-joined events of each object.
	 *
	 * @param context
	 * @param strDoCoHistory transaction history
	 * @return the events per object
	 * @throws Exception
	 */
	private static HashMap<String, String> parseHistory(Context context, String strDoCoHistory) throws Exception {

		HashMap<String, String> businessObjectEventsMap = new HashMap<String, String>();
		if (strDoCoHistory.isEmpty()) {
			return businessObjectEventsMap;
		}

		try {

			String objId = null;
			StringList eventList = new StringList();

			while (true) {
				int index = strDoCoHistory.indexOf(TRANS_HISTORY_OBJECT_DELIMITER);
				if (index == -1) {
					break;
				}

				// The previous object is stored only when the next "id=" is found, so each map
				// entry is written one iteration late, and the last entry is written after the
				// loop.
				if (objId != null) {
					businessObjectEventsMap.put(objId, FrameworkUtil.join(eventList, KEY_SEPARATOR));
				}
				eventList = new StringList();
				int startIndex = strDoCoHistory.indexOf(TRANS_HISTORY_TYPE_DELIMITER);

				if (startIndex != -1) {
					objId = strDoCoHistory.substring(index + TRANS_HISTORY_OBJECT_DELIMITER.length(), startIndex).trim();
					strDoCoHistory = strDoCoHistory.substring(startIndex + TRANS_HISTORY_TYPE_DELIMITER.length());
				}

				startIndex = strDoCoHistory.indexOf(TRANS_HISTORY_TRIGGER_DELIMITER);
				int endIndex = strDoCoHistory.indexOf(TRANS_HISTORY_HISTORY_START_DELIMITER);
				String objType = strDoCoHistory.substring(0, startIndex).trim();
				if (objId != null) {
					// Keys take the form "<id>_<type>"; createTransactionJob splits on "_" and
					// expects index 1 to be "businessobject", so an id or type containing "_"
					// shifts the parts.
					objId = objId + "_" + objType;
				}

				strDoCoHistory = strDoCoHistory.substring(endIndex + TRANS_HISTORY_HISTORY_START_DELIMITER.length());

				// The search looks for "\nid=" rather than "id=" so that an "id=" appearing inside
				// the history text of the current object does not end its block.
				index = strDoCoHistory.indexOf("\nid=");
				String strObjectHistory = "";
				if (index != -1) {
					strObjectHistory = strDoCoHistory.substring(0, index);
					strDoCoHistory = strDoCoHistory.substring(index);
				} else {
					strObjectHistory = strDoCoHistory;
				}
				// Split the object's history into its events
				eventList = parseEvents(context, strObjectHistory);

				// no following object entry: this was the last one
				if (index == -1) {
					break;
				}
			}

			// If the history held no "id=" at all, objId is still null here, and a null key is
			// stored; createTransactionJob checks for that key and then ignores the whole history.
			businessObjectEventsMap.put(objId, FrameworkUtil.join(eventList, KEY_SEPARATOR));
			return businessObjectEventsMap;

		} catch (Exception ex) {
			_log.error("Exception:: parseHistory ", ex);
			throw ex;
		}
	}

	

}
