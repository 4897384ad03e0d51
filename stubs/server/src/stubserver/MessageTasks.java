package stubserver;

/** Stand-in server: the tasks of one area of the app (see the app's task table). */
class MessageTasks {
	static void register(StubServer s) {
	}
}
