-- Stand-in for the game engine's content (the native engine and its levels are not here): level 2.
return { level = 2, moves = 20, target = 4000 }
