/*
 * Starts every replacement server of this project together on the loopback address of the app's server
 * setting (njmu.server.host): the school server, the forum, the one-card service and the two IM servers.
 * The tests start them through this class, and so does the README's command for running them by hand.
 */
package stubs;

import java.io.IOException;

public class Servers {

	public final SchoolServer school = new SchoolServer();
	public final ForumServer forum = new ForumServer();
	public final OneCardServer oneCard = new OneCardServer();
	public final ImServer im = new ImServer();
	public final ImUploadServer imUpload = new ImUploadServer();

	public Servers start() throws IOException {
		school.start(SchoolServer.PORT);
		forum.start(ForumServer.PORT);
		oneCard.start(OneCardServer.PORT);
		im.start(ImServer.PORT);
		imUpload.start(ImUploadServer.PORT);
		return this;
	}

	public static void main(String[] args) throws Exception {
		new Servers().start();
		System.out.println("school " + SchoolServer.PORT + ", forum " + ForumServer.PORT + ", one-card " + OneCardServer.PORT
				+ ", IM " + ImServer.PORT + " and " + ImUploadServer.PORT + " on " + StubServer.host());
	}
}
