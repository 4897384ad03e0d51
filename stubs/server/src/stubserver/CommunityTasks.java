package stubserver;

/** Stand-in server: the tasks of one area of the app (see the app's task table). */
class CommunityTasks {
	static void register(StubServer s) {
	}
}
