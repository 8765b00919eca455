package com.talritro.zombie.infection.resources;

public final class R {
	private R() {}

	public static final class string {
		private string() {}
		public static final int achievement_combo_master_100 = 2131623975;
		public static final int achievement_combo_master_50 = 2131623976;
		public static final int achievement_combo_master_500 = 2131623977;
		public static final int achievement_monster_slayer = 2131623978;
		public static final int achievement_scavenger_250 = 2131623979;
		public static final int achievement_scavenger_50 = 2131623980;
		public static final int achievement_scavenger_500 = 2131623981;
		public static final int achievement_spray_boy = 2131623982;
		public static final int achievement_the_killer_100 = 2131623983;
		public static final int achievement_the_killer_1000 = 2131623984;
		public static final int achievement_the_killer_500 = 2131623985;
		public static final int achievement_the_killer_5000 = 2131623986;
		public static final int achievement_total_kills_100 = 2131623987;
		public static final int achievement_total_kills_1000 = 2131623988;
		public static final int achievement_total_kills_10000 = 2131623989;
		public static final int achievement_total_kills_5000 = 2131623990;
		public static final int achievement_untouchable_100 = 2131623991;
		public static final int achievement_untouchable_50 = 2131623992;
		public static final int achievement_untouchable_500 = 2131623993;
		public static final int achievement_zombie_alive = 2131623994;
		public static final int achievement_zombie_killer_100 = 2131623995;
		public static final int achievement_zombie_killer_50 = 2131623996;
		public static final int achievement_zombie_rain = 2131623997;
		public static final int app_id = 2131624018;
		public static final int leaderboard_highscore = 2131624076;
		public static final int package_name = 2131624102;
	}
}
