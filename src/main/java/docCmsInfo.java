/**
 *
 * A registered docCms server of the docCmsServlet: its address, the
 * configured workload in percent and the request counters.
 *
 */

public class docCmsInfo {

	public String hostAdr = null;
	public int port = 0;
	public int workload = 0;
	public int accessCounter = 0;
	public int threadCounter = 0;
	public int maxThreadCounter = 0;

	public docCmsInfo(String hostAdr, int port, int workload) {
		this.hostAdr = hostAdr;
		this.port = port;
		this.workload = workload;
	}
}
