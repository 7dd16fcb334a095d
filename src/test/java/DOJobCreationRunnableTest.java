/*
 * Drives DOJobCreationRunnable against a Context whose data is a Properties text holding rule
 * definitions and object selects, with a history text made of event blocks. Most tests call
 * createTransactionJob and compare the sorted string forms of the returned job keys. The stubbed
 * job key prints as "rule <ruleId> on <type> <physicalId>", with " family {...}" added when family
 * ids are set.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import matrix.db.Context;

import org.junit.Test;

public class DOJobCreationRunnableTest {

	private static final String CHECKIN = "checkin - user: designer  time: 12/1/2026 9:15:02 AM EST  file: a.part";

	private static final String PROMOTE = "promote - user: designer  time: 12/1/2026 9:21:40 PM EST  state: Released";

	/**
	 * Rule C1 matches a checkin of an INHOUSE CADPART. C2 differs only in category and C3 only in
	 * source, so they expect no job for the same object. P1 matches a promote to Released.
	 */
	private static final String RULES = "rules=C1,C2,C3,P1\n"
			+ "rule.C1.type=checkin\nrule.C1.category=INHOUSE\nrule.C1.source=CADPART\n"
			+ "rule.C2.type=checkin\nrule.C2.category=OTHERCAD\nrule.C2.source=CADPART\n"
			+ "rule.C3.type=checkin\nrule.C3.category=INHOUSE\nrule.C3.source=DRAWING\n"
			+ "rule.P1.type=promote\nrule.P1.state=Released\nrule.P1.category=INHOUSE\nrule.P1.source=CADPART\n";

	/**
	 * For example, rep("1", "CADPART", "INHOUSE") gives physical id P1, type Rep marked as a
	 * PLMCoreRepReference kind, the master descriptor "master,CADPART,,f1" and CAD file origin
	 * INHOUSE.
	 */
	private static String rep(String id, String streamType, String origin) {
		return id + ".physicalid=P" + id + "\n" + id + ".type=Rep\n" + id + ".type.kindof[PLMCoreRepReference]=TRUE\n"
				+ id + ".attribute[StreamDescriptors]=master," + streamType + ",,f" + id + "\n"
				+ id + ".attribute[XCADRepExtension.V_CADFileOrigin]=" + origin + "\n";
	}

	/**
	 * Builds the header of one history block for the object id, followed by its event lines.
	 */
	private static String block(String id, String... lines) {
		return "id=" + id + " type=businessobject triggerName=Event history=\n" + String.join("\n", lines) + "\n";
	}

	/**
	 * Properties.load keeps the last value of a repeated key, so data added after rep(...)
	 * overrides its selects.
	 */
	private static Context context(String data) throws Exception {
		Properties properties = new Properties();
		properties.load(new StringReader(data));
		return new Context(properties);
	}

	/**
	 * Collects the job keys, which are the map values, and not the stubbed ids "job1", "job2" and
	 * so on. Sorting them makes the assertions independent of creation order.
	 */
	private static List<String> jobs(String data, String history) throws Exception {
		Context context = context(data);
		Map<String, Object> created = new DOJobCreationRunnable(context, new String[] { history }).createTransactionJob(context,
				new String[] { history });
		List<String> jobs = new ArrayList<String>();
		for (Object jobKey : created.values()) {
			jobs.add(jobKey.toString());
		}
		Collections.sort(jobs);
		return jobs;
	}

	@Test
	public void createsTheJobsOfTheMatchingRulesOnly() throws Exception {
		String data = RULES + rep("1", "CADPART", "INHOUSE") + rep("2", "CADPART", "INHOUSE");
		// Object 1's checkin fits only C1, and object 2's promote to Released fits only P1.
		assertEquals(Arrays.asList("rule C1 on Rep P1", "rule P1 on Rep P2"), jobs(data, block("1", CHECKIN) + block("2", PROMOTE)));
	}

	@Test
	public void runShutsTheContextDown() throws Exception {
		Context context = context(RULES + rep("1", "CADPART", "INHOUSE"));
		// run is expected to shut the context down after a normal history.
		new DOJobCreationRunnable(context, new String[] { block("1", CHECKIN) }).run();
		assertTrue(context.isShutdown());
		Context failing = context(RULES + rep("1", "CADPART", "INHOUSE"));
		// It is also expected to shut the context down when the block header has no triggerName
		// field.
		new DOJobCreationRunnable(failing, new String[] { "id=1 type=businessobject history=\n" + CHECKIN }).run();
		assertTrue(failing.isShutdown());
	}

	@Test
	public void nothingToDoGivesNoJob() throws Exception {
		String objects = rep("1", "CADPART", "INHOUSE");
		String history = block("1", CHECKIN);
		// Without a "rules" property the ENOGetDORules stub throws, yet an empty result is still
		// expected.
		assertEquals(Collections.emptyList(), jobs(objects, history));
		String otherRules = "rules=D1,X1\nrule.D1.type=ondemand\nrule.D1.category=INHOUSE\nrule.D1.source=CADPART\n"
				+ "rule.X1.type=onXCADSave\nrule.X1.category=INHOUSE\nrule.X1.source=CADPART\n";
		// Rules of types ondemand and onXCADSave are expected to create nothing for a checkin.
		assertEquals(Collections.emptyList(), jobs(otherRules + objects, history));
		// Event lines with no block header are expected to give no job.
		assertEquals(Collections.emptyList(), jobs(RULES + objects, CHECKIN));
	}

	@Test
	public void rulesMatchPartExtensionsSourcesAndImportExtensions() throws Exception {
		// E1 fits only object 1, whose VPMRepInstance interfaces include Ext1. S1 lists two
		// sources and fits objects 3 and 4. I1 fits object 5 because its output stream id starts
		// with "import" and its Extension parameter matches the STEP stream. N1 has the same
		// parameter but an export stream and gives nothing.
		String data = "rules=E1,S1,I1,N1\n"
				+ "rule.E1.type=checkin\nrule.E1.category=INHOUSE\nrule.E1.source=CADPART\nrule.E1.partExtension=Ext1\n"
				+ "rule.S1.type=checkin\nrule.S1.category=INHOUSE\nrule.S1.source=CADASM,DRAWING\n"
				+ "rule.I1.type=checkin\nrule.I1.category=INHOUSE\nrule.I1.source=NONE\nrule.I1.outputStreamId=ImportStep\nrule.I1.param.Extension=STEP\n"
				+ "rule.N1.type=checkin\nrule.N1.category=INHOUSE\nrule.N1.source=NONE\nrule.N1.outputStreamId=ExportStep\nrule.N1.param.Extension=STEP\n"
				+ rep("1", "CADPART", "INHOUSE") + "1.relationship[VPMRepInstance].from.interface=Other,Ext1\n"
				+ rep("2", "CADPART", "INHOUSE") + rep("3", "CADASM", "INHOUSE") + rep("4", "DRAWING", "INHOUSE")
				+ rep("5", "STEP", "INHOUSE");
		String history = block("1", CHECKIN) + block("2", CHECKIN) + block("3", CHECKIN) + block("4", CHECKIN) + block("5", CHECKIN);
		assertEquals(Arrays.asList("rule E1 on Rep P1", "rule I1 on Rep P5", "rule S1 on Rep P3", "rule S1 on Rep P4"), jobs(data, history));
	}

	@Test
	public void objectsThatAreNoRepresentationOrHaveNoMasterAreSkipped() throws Exception {
		// Object 1 is no representation kind. Object 2's descriptors are overridden to empty, and
		// object 3 has only a viewer descriptor, so neither has a master. Objects 4 and 5 are
		// Internal3DShape: a checkin is expected to give no job, but object 5's promote still
		// gives P1.
		String data = RULES + "1.physicalid=P1\n1.type=Document\n1.attribute[StreamDescriptors]=master,CADPART,,f1\n"
				+ rep("2", "CADPART", "INHOUSE") + "2.attribute[StreamDescriptors]=\n"
				+ rep("3", "CADPART", "INHOUSE") + "3.attribute[StreamDescriptors]=viewer,CADPART,,f3\n"
				+ rep("4", "CADPART", "INHOUSE") + "4.attribute[PLMEntity.V_usage]=Internal3DShape\n"
				+ rep("5", "CADPART", "INHOUSE") + "5.attribute[PLMEntity.V_usage]=Internal3DShape\n";
		String history = block("1", CHECKIN) + block("2", CHECKIN) + block("3", CHECKIN) + block("4", CHECKIN)
				+ block("5", CHECKIN, PROMOTE);
		assertEquals(Arrays.asList("rule P1 on Rep P5"), jobs(data, history));
	}

	@Test
	public void membersOfOneFamilyGiveOneJobOnTheModel() throws Exception {
		// Objects 1 and 2 belong to family PM, and object 3 is the model whose own family is PM.
		// Both checkins are expected to give a single job on the model, listing every member, the
		// model included, in TreeMap order.
		String data = "rules=F1\nrule.F1.type=checkin\nrule.F1.category=SOLIDWORKS\nrule.F1.source=CADPART\n"
				+ rep("1", "CADPART", "SOLIDWORKS") + "1.family=PM\n" + rep("2", "CADPART", "SOLIDWORKS") + "2.family=PM\n"
				+ "3.physicalid=PM\n3.type=Model\n3.family=PM\n";
		assertEquals(Arrays.asList("rule F1 on Model PM family {P1=Rep, P2=Rep, PM=Model}"),
				jobs(data, block("1", CHECKIN) + block("2", CHECKIN)));
	}

	@Test
	public void promoteStateIsReadWithTheEnvironmentDateFormat() throws Exception {
		// The environment format is a 24-hour time without seconds or AM/PM. A later modify event
		// is expected not to hide the promote.
		String data = "MX_NORMAL_DATETIME_FORMAT=moy/dom/yr4 h24:min\n" + RULES + rep("1", "CADPART", "INHOUSE");
		String promote = "promote - user: designer  time: 12/1/2026 21:40 EST  state: Released";
		String modify = "modify - user: designer  time: 12/1/2026 21:41 EST  attribute: Title";
		assertEquals(Arrays.asList("rule P1 on Rep P1"), jobs(data, block("1", promote, modify)));
	}

	@Test
	public void promoteToTheSameStateTwiceGivesOneJob() throws Exception {
		String demote = "demote - user: designer  time: 12/1/2026 9:22:00 PM EST  state: InWork";
		// Promoting to Released, demoting, then promoting again is expected to give one P1 job,
		// not two.
		assertEquals(Arrays.asList("rule P1 on Rep P1"), jobs(RULES + rep("1", "CADPART", "INHOUSE"), block("1", PROMOTE, demote, PROMOTE)));
	}
}
