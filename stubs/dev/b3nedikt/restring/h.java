/*
 * Stand-in for Restring's config (shrunk name h) and its builder h.a: h(persist flag),
 * j(repository), k(strings loader), a() builds.
 */
package dev.b3nedikt.restring;

public class h {

    final boolean persist;
    final k repository;
    final g.a loader;

    private h(a builder) {
        persist = builder.persist;
        repository = builder.repository;
        loader = builder.loader;
    }

    public static class a {
        private boolean persist;
        private k repository;
        private g.a loader;

        public a h(boolean persist) {
            this.persist = persist;
            return this;
        }

        public a j(k repository) {
            this.repository = repository;
            return this;
        }

        public a k(g.a loader) {
            this.loader = loader;
            return this;
        }

        public h a() {
            return new h(this);
        }
    }
}
